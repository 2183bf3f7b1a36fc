package unnamed;

/** A person's place on the map, with the person's profile id. */
public class PersonPlace extends Place {
    public long profileId;

    /** Takes latitude first, as the server sends it. */
    public PersonPlace(Real lat, Real lon, Long id) {
        super(lon, lat);
        profileId = id.longValue();
    }
}
