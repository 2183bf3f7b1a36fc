package unnamed;

/**
 * Receives add, remove and change notifications for a Node.
 */
public interface NodeListener {
   void onItemAdded(Node node);

   void onItemRemoved(Node node);

   void onItemChanged(Node node);
}
