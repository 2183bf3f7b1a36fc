package unnamed;

/** Listener of a place whose image is loading. */
public interface PlaceListener {
}
