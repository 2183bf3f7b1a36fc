package unnamed;

/**
 * Receives add, remove and change notifications for a Track.
 */
public interface NodeListener {
   void onItemAdded(Track track);

   void onItemRemoved(Track track);

   void onItemChanged(Track track);
}
