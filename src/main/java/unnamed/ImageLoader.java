package unnamed;

import lanrafen.app.SocioCell;

/**
 * Gets an item's image from the local store, or requests it when not stored.
 */
public class ImageLoader extends Thread {

    ImageData image;
    private Entry key;
    private ItemDetailScreen callback;
    private long peerId;

    public ImageLoader(ItemDetailScreen callback, Entry key, long peerId) {
        this.callback = callback;
        this.key = key;
        this.peerId = peerId;
        image = new ImageData();
        // The id is set here so a request made in run carries it.
        image.messageId = key.getId();
    }

    public void run() {
        // yield gives other threads a turn first.
        Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        yield();
        ImageData imagedata = SocioCell.dataStore.loadPost(key.getId());
        if (imagedata != null) {
            // The payload is copied even if the screen has moved on.
            image.payload = imagedata.payload;
            // only update a screen that is still showing the same item
            if (callback != null && !callback.finished && callback.getCurrentItem() != null && callback.getCurrentItem().getId() == imagedata.messageId) {
                callback.onCacheUpdated(imagedata);
            }
        } else {
            // not cached: request it
            new ResponseTask(callback, image, key, peerId).reschedule();
        }
    }
}
