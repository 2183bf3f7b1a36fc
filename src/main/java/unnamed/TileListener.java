package unnamed;

/**
 * Told of each map tile whose load has ended.
 */
public interface TileListener {
	void onResult(MapTile tile);
}
