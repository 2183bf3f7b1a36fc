package unnamed;

/**
 * Told when the value of an item (a field, a choice) has been changed by the user.
 */
public interface ChangeListener {
    void onItemChanged(Item item);
}
