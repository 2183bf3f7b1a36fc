package unnamed;

import javax.microedition.lcdui.Image;

public class ImageLoaderThread extends Thread {
    private ImageLabel label;
    private String url;
    final HtmlTagHandler owner;
    
    public ImageLoaderThread(HtmlTagHandler owner,
                             ImageLabel label, String url) {
        this.owner = owner;
        this.label = label;
        this.url = url;
    }
    
    public void run() {
        // Yields once before polling the shared flag.
        yield();
        // only one image is loaded at a time: the flag is tested and set in one step
        while (HtmlTagHandler.setPendingFlag(true)) {
            try {
                sleep(500L);
            } catch (Exception exception) {
            }
        }
        // The flag is cleared after loading, even after an error, so the next waiting thread can
        // proceed.
        try {
            Image image = owner.pageContext.loadImage(url);
            // The image is applied only while the label still has a parent.
            if (label.getParent() != null)
                label.setImage(image);
        } finally {
            HtmlTagHandler.setPendingFlag(false);
        }
    }
}
