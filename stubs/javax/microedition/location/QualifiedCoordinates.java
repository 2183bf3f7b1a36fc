/* Stand-in for JSR-179 QualifiedCoordinates (see LocationProvider): latitude and longitude. */
package javax.microedition.location;

public class QualifiedCoordinates {
    private final double latitude, longitude;

    QualifiedCoordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
