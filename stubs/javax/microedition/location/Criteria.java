/*
 * Stand-in for JSR-179 Criteria (see LocationProvider). The stand-in has one provider, so
 * the wishes are only kept.
 */
package javax.microedition.location;

public class Criteria {
    private boolean addressInfo, altitude, cost;
    private int horizontal, vertical;

    public void setAddressInfoRequired(boolean required) {
        addressInfo = required;
    }

    public void setAltitudeRequired(boolean required) {
        altitude = required;
    }

    public void setCostAllowed(boolean allowed) {
        cost = allowed;
    }

    public void setHorizontalAccuracy(int metres) {
        horizontal = metres;
    }

    public void setVerticalAccuracy(int metres) {
        vertical = metres;
    }
}
