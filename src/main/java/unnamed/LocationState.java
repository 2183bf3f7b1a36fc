package unnamed;

import lanrafen.app.SocioCell;

/**
 * Latest location estimate per source type, restored from settings at start.
 */
public class LocationState {
    public LocationEstimate gps;
    public LocationEstimate ip;
    public LocationEstimate bluetooth;

    public LocationState() {
        gps = SocioCell.settings.getEstimate(OptionsManager.ESTIMATE_GPS);
        ip = SocioCell.settings.getEstimate(OptionsManager.ESTIMATE_IP);
        bluetooth = SocioCell.settings.getEstimate(OptionsManager.ESTIMATE_BLUETOOTH);
        // drop a stored estimate older than three hours
        if (bluetooth != null && bluetooth.timestamp < System.currentTimeMillis() - 10800000L) {
            bluetooth = null;
        }
    }

    // keeps the estimate if it is newer than the stored one of its type and not more than ten minutes in the future
    public boolean offer(LocationEstimate estimate) {
        // An estimate of any other type, or one no newer than the stored one, is rejected and not
        // added to the event batch.
        if (estimate.type == LocationEstimate.TYPE_GPS && (gps == null || estimate.timestamp > gps.timestamp) && estimate.timestamp < System.currentTimeMillis() + 600000L) {
            gps = estimate;
        } else {
            if (estimate.type == LocationEstimate.TYPE_IP && (ip == null || estimate.timestamp > ip.timestamp) && estimate.timestamp < System.currentTimeMillis() + 600000L) {
                ip = estimate;
            } else {
                if (estimate.type == LocationEstimate.TYPE_BLUETOOTH && (bluetooth == null || estimate.timestamp > bluetooth.timestamp) && estimate.timestamp < System.currentTimeMillis() + 600000L) {
                    bluetooth = estimate;
                } else {
                    return false;
                }
            }
        }
        SocioCell.eventBatch.addEstimate(estimate);
        return true;
    }

    public void startLocation() {
        try {
            // only on devices with the location API
            Class.forName("javax.microedition.location.LocationProvider");
            // Any Throwable, including a missing class, means tracking is skipped silently.
            new LocationTracker().start();
        } catch (Throwable throwable) {
            return;
        }
    }
}
