/* Stand-in for JSR-179 LocationException (see LocationProvider). */
package javax.microedition.location;

public class LocationException extends Exception {
    public LocationException(String message) {
        super(message);
    }
}
