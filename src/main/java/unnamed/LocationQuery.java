package unnamed;

import lanrafen.app.SocioCell;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Request whose id is random. It writes the id list, or, when the list is empty, the latitude and
 * longitude.
 */
public class LocationQuery extends PendingRequest {
    public LocationQuery(PeopleScreen parent, Real lat,
            Real lon) {
        super(SocioCell.random.nextInt());
        this.owner = parent;
        this.ids = new Vector();
        this.lat = lat;
        this.lon = lon;
    }



    /**
     * allIds must contain only Long values. Latitude and longitude stay unset here.
     */
    public LocationQuery(PeopleScreen parent, Vector allIds) {
        super(SocioCell.random.nextInt());
        this.owner = parent;
        this.ids = allIds;
    }

    public void write(DataOutputStream output) throws IOException {
        output.writeInt(31);
        output.writeLong(id);

        // A null list is written as a count of zero, so lat and lon must then be set.
        if (ids == null) {
            ids = new Vector();
        }

        output.writeInt(ids.size());
        for (int i = 0; i < ids.size(); i++) {
            output.writeLong(((Long) ids.elementAt(i)).longValue());
        }

        if (ids.size() == 0) {
            output.writeUTF(lat.toString());
            output.writeUTF(lon.toString());

        }

    }

    public void onFired(Worker l, Object value) {
        try {

            PeopleList people = (PeopleList) value;
            // Results and errors are shown only while the owner screen is still open.
            if (owner != null && !owner.finished && people.pairs.length > 0) {
                owner.showSearch(people);
            } else {
                if (owner != null && !owner.finished) {
                    SocioCell.instance.showError(
                            "get location",
                            new Exception("no information or private"));
                }
            }
        } catch (Exception e) {
            SocioCell.instance.showError("map inform", e);
        }
    }

    public PeopleScreen owner;
    private Vector ids;
    Real lat, lon;

}
