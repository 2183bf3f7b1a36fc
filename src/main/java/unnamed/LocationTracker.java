/*
 * Feeds GPS fixes into SocioCell.locationState. start asks the location API for a coarse provider
 * and registers this object as its listener at the configured interval, arming a
 * LocationTimeoutTask as a watchdog. Each usable fix replaces that task with a fresh one and
 * offers the coordinates as a LocationEstimate. state mirrors the provider's last reported state.
 */
package unnamed;

import lanrafen.app.SocioCell;

import java.util.TimerTask;

import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;

public class LocationTracker
    implements LocationListener
{
    public int state;
    LocationProvider provider;
    TimerTask timeoutTask;
    
    public void locationUpdated(LocationProvider locationprovider,
                                Location location) {
        // A fix without coordinates is dropped and leaves the current watchdog running.
        if (location.getQualifiedCoordinates() == null)
            return;
        timeoutTask.cancel();
        timeoutTask = new LocationTimeoutTask(this);
        // The timeout is five intervals in milliseconds, so an interval of 10 gives 50000 ms.
        SocioCell.timer.schedule(timeoutTask,
                                 SocioCell.settings.getGeoInterval() * 5000);
        LocationEstimate estimate = new LocationEstimate();
        // Coordinates are stored as raw double bit patterns in long fields.
        estimate.latitude
            = Double.doubleToLongBits(location.getQualifiedCoordinates()
                                          .getLatitude());
        estimate.longitude
            = Double.doubleToLongBits(location.getQualifiedCoordinates()
                                          .getLongitude());
        SocioCell.locationState.offer(estimate);
    }
    
    public void providerStateChanged(LocationProvider locationprovider,
                                     int newState) {
        state = newState;
    }
    
    public void start() {
        // An interval of 0 or less turns tracking off, and nothing is registered.
        if (SocioCell.settings.getGeoInterval() <= 0)
            return;
        try {
            Criteria criteria = new Criteria();
            criteria.setAddressInfoRequired(false);
            criteria.setAltitudeRequired(false);
            criteria.setCostAllowed(true);
            // Accuracy limits are in metres: 4 km horizontal and 100 km vertical, so a coarse fix
            // is enough.
            criteria.setHorizontalAccuracy(4000);
            criteria.setVerticalAccuracy(100000);
            provider = LocationProvider.getInstance(criteria);
            int interval = SocioCell.settings.getGeoInterval();
            // The timeout is armed first: the provider may report a fix at once.
            timeoutTask = new LocationTimeoutTask(this);
            SocioCell.timer.schedule(timeoutTask, interval * 5000);
            // Updates come every interval seconds with a timeout of half of that, at least 1 s. A max
            // age of -1 lets the provider choose.
            provider.setLocationListener(this, interval, Math.max(1, interval / 2), -1);
        } catch (Exception exception) {
            // Any failure during setup is shown as a GPS error.
            SocioCell.instance.showError("GPS", exception);
        }
    }
}
