/*
 * Loads the image for one key through ImageCache.fetchHttpImage and stores a non-null result in
 * ImageCache.imageCache under that key.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class ImageFetchTask implements Runnable {
    private final String key;

    ImageFetchTask(String key) {
        this.key = key;
    }

    public void run() {
        Image image = ImageCache.fetchHttpImage(key);
        if (null != image)
            ImageCache.imageCache.put(key, image);
    }
}
