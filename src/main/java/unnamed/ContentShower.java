package unnamed;

/**
 * Shows a post's content item in the owner's status item, unless the owner has moved to another
 * entry meanwhile.
 */
class ContentShower extends Thread
{
    private Item content;
    private Entry entry;
    final ItemDetailScreen owner;

    public ContentShower(final ItemDetailScreen owner, final Entry entry, final Item content) {
        super();
        this.owner = owner;
        this.content = content;
        this.entry = entry;
    }

    @Override 
    public void run() {
        ItemDetailScreen.statusItemOf(this.owner).stop();
        // The check and the update share the status item's lock, so a thread whose entry no longer
        // matches the current item leaves it untouched.
        synchronized (ItemDetailScreen.statusItemOf(this.owner)) {
            if (this.entry.getId() != ItemDetailScreen.currentItemOf(this.owner).getId()) {
                return;
            }
            ItemDetailScreen.statusItemOf(this.owner).clear();
            ItemDetailScreen.statusItemOf(this.owner).clearHistory();
            ItemDetailScreen.statusItemOf(this.owner).addItem(this.content);
            // Records which item the status now shows.
            this.owner.shownId = ItemDetailScreen.currentItemOf(this.owner).getId();
        }
    }
}
