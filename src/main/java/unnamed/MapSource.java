package unnamed;

/** A kind of map (street map, satellite...) whose tiles MapTile loads. */
public interface MapSource {
    String getName();

    boolean isLoaded();

    /** URL of the standard 256-pixel tile (tx, ty) at slippy-map zoom z (0 = whole world). */
    String getTileUrl(int tx, int ty, int z);
}
