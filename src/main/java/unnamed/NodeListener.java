package unnamed;

/**
 * Receives add, remove and change notifications for a Track.
 */
public interface NodeListener {
   void onItemAdded(Track node);

   void onItemRemoved(Track node);

   void onItemChanged(Track node);
}
