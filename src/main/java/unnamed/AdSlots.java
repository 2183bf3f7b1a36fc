package unnamed;

import lanrafen.app.SocioCell;

/**
 * Latest location estimate per source type, restored from settings at start.
 */
public class AdSlots {
    public LocationEstimate primary;
    public LocationEstimate secondary;
    public LocationEstimate tertiary;

    public AdSlots() {
        primary = SocioCell.settings.getEstimate(OptionsManager.ESTIMATE_GPS);
        secondary = SocioCell.settings.getEstimate(OptionsManager.ESTIMATE_IP);
        tertiary = SocioCell.settings.getEstimate(OptionsManager.ESTIMATE_BLUETOOTH);
        // drop a stored estimate older than three hours
        if (tertiary != null && tertiary.timestamp < System.currentTimeMillis() - 10800000L) {
            tertiary = null;
        }
    }

    // keeps the estimate if it is newer than the stored one of its type and not more than ten minutes in the future
    public boolean offer(LocationEstimate locationestimate) {
        // 0x927c0 is 600000 ms. An estimate of any other type, or one no newer than the stored
        // one, is rejected and not added to adSlots.
        if (locationestimate.type == LocationEstimate.TYPE_GPS && (primary == null || locationestimate.timestamp > primary.timestamp) && locationestimate.timestamp < System.currentTimeMillis() + 0x927c0L) {
            primary = locationestimate;
        } else {
            if (locationestimate.type == LocationEstimate.TYPE_IP && (secondary == null || locationestimate.timestamp > secondary.timestamp) && locationestimate.timestamp < System.currentTimeMillis() + 0x927c0L) {
                secondary = locationestimate;
            } else {
                if (locationestimate.type == LocationEstimate.TYPE_BLUETOOTH && (tertiary == null || locationestimate.timestamp > tertiary.timestamp) && locationestimate.timestamp < System.currentTimeMillis() + 0x927c0L) {
                    tertiary = locationestimate;
                } else {
                    return false;
                }
            }
        }
        SocioCell.adSlots.addRange(locationestimate);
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
