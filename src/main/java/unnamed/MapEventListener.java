package unnamed;

/** Host of a MapScreen: told of opened places and idle maps, and may veto keys. */
public interface MapEventListener {
    void onPlaceSelected(MapScreen map, Place place);

    void onMapIdle(MapScreen map);

    /** True lets the map handle the key. */
    boolean onKeyPressed(MapScreen map, int key);
}
