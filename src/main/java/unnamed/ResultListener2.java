package unnamed;

/**
 * Receives the MapTile whose result is being reported.
 */
public interface ResultListener2 {
	void onResult(MapTile scheduler);
}
