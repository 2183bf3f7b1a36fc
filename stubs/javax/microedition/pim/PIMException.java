/* Stand-in for JSR-75 PIMException (see PIM). */
package javax.microedition.pim;

public class PIMException extends Exception {
    public PIMException(String message) {
        super(message);
    }
}
