package unnamed;

import java.util.TimerTask;

import javax.microedition.location.LocationProvider;

/** Fires when the GPS gave no fix for five intervals: the tracker counts as without position. */
public class LocationTimeoutTask extends TimerTask {
    private final LocationTracker tracker;

    public LocationTimeoutTask(LocationTracker tracker) {
        this.tracker = tracker;
    }

    public void run() {
        tracker.state = LocationProvider.TEMPORARILY_UNAVAILABLE;
    }
}
