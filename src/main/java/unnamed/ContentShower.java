package unnamed;

/**
 * Shows a task in the owner's status item, unless the owner has moved to another item meanwhile.
 */
class ContentShower extends Thread
{
    private Item task;
    private Entry token;
    final ItemDetailScreen owner;

    public ContentShower(final ItemDetailScreen owner, final Entry token, final Item task) {
        super();
        this.owner = owner;
        this.task = task;
        this.token = token;
    }

    @Override 
    public void run() {
        ItemDetailScreen.statusItemOf(this.owner).stop();
        // The check and the update share the status item's lock, so a thread whose token no longer
        // matches the current item leaves it untouched.
        synchronized (ItemDetailScreen.statusItemOf(this.owner)) {
            if (this.token.getId() != ItemDetailScreen.currentItemOf(this.owner).getId()) {
                return;
            }
            ItemDetailScreen.statusItemOf(this.owner).clear();
            ItemDetailScreen.statusItemOf(this.owner).clearHistory();
            ItemDetailScreen.statusItemOf(this.owner).addItem(this.task);
            // Records which item the status now shows.
            this.owner.lastLoadTime = ItemDetailScreen.currentItemOf(this.owner).getId();
        }
    }
}
