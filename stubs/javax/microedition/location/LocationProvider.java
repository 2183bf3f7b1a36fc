/*
 * Stand-in for the phone's GPS (JSR-179 javax.microedition.location), which no package
 * serves for MicroEmulator. Only the members the app calls. The position is the one given
 * by the system properties "location.lat" and "location.lon" (decimal degrees); without
 * them the provider reports no fix.
 */
package javax.microedition.location;

public class LocationProvider {
    public static final int AVAILABLE = 1;
    public static final int TEMPORARILY_UNAVAILABLE = 2;
    public static final int OUT_OF_SERVICE = 3;

    private Thread updater;

    public static LocationProvider getInstance(Criteria criteria) throws LocationException {
        return new LocationProvider();
    }

    /** Current position from the settings, or null when none is set. */
    static QualifiedCoordinates current() {
        String lat = System.getProperty("location.lat");
        String lon = System.getProperty("location.lon");
        if (lat == null || lon == null)
            return null;
        return new QualifiedCoordinates(Double.parseDouble(lat), Double.parseDouble(lon));
    }

    /** Calls the listener with the set position every interval seconds (interval -1: 1 s). */
    public synchronized void setLocationListener(final LocationListener listener, int interval,
                                                 int timeout, int maxAge) {
        if (updater != null)
            updater.interrupt();
        updater = null;
        if (listener == null)
            return;
        final long period = (interval <= 0 ? 1 : interval) * 1000L;
        final LocationProvider self = this;
        updater = new Thread() {
            public void run() {
                try {
                    while (!isInterrupted()) {
                        QualifiedCoordinates c = current();
                        listener.providerStateChanged(self, c == null ? TEMPORARILY_UNAVAILABLE : AVAILABLE);
                        if (c != null)
                            listener.locationUpdated(self, new Location(c));
                        Thread.sleep(period);
                    }
                } catch (InterruptedException e) {
                }
            }
        };
        updater.setDaemon(true);
        updater.start();
    }
}
