package unnamed;

/**
 * Shows a task in the owner's status item, unless the owner has moved to another item meanwhile.
 */
class SyncThread2 extends Thread
{
    private Item task;
    private Entry token;
    final ItemDetailScreen owner;

    public SyncThread2(final ItemDetailScreen owner, final Entry token, final Item task) {
        super();
        this.owner = owner;
        this.task = task;
        this.token = token;
    }

    @Override 
    public void run() {
        ItemDetailScreen.getStatusItemOf(this.owner).startLoad();
        // The check and the update share the status item's lock, so a thread whose token no longer
        // matches the current item leaves it untouched.
        synchronized (ItemDetailScreen.getStatusItemOf(this.owner)) {
            if (this.token.getId() != ItemDetailScreen.getCurrentItemOf(this.owner).getId()) {
                return;
            }
            ItemDetailScreen.getStatusItemOf(this.owner).showLoading();
            ItemDetailScreen.getStatusItemOf(this.owner).reload();
            ItemDetailScreen.getStatusItemOf(this.owner).setItem(this.task);
            // Records which item the status now shows.
            this.owner.loadedItemId = ItemDetailScreen.getCurrentItemOf(this.owner).getId();
        }
    }
}
