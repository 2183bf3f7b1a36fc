package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Decodes the data of an entry (a photo, or the text of a post) and shows it in the post reader's status item, unless the
 * reader has moved to another entry meanwhile.
 */
public class ContentLoader extends Thread {
    private ItemDetailScreen screen;
    private ImageData data;

    public ContentLoader(ItemDetailScreen screen, ImageData data) {
        this.screen = screen;
        this.data = data;
    }

    public void run() {
        StyledText status = ItemDetailScreen.statusItemOf(screen);
        if (status == null)
            return;
        status.stop();
        try {
            Entry current = ItemDetailScreen.currentItemOf(screen);
            Item content;
            if (current != null && current.kind != 1) {
                content = HistoryNavigator.textItem(data.payload);
            } else {
                Image image = Image.createImage(data.payload, 0, data.payload.length);
                image = ItemFactory.scaleWidth(image, ItemFactory.instance.screenWidth - 12);
                content = new ImageLabel(null, image, Graphics.HCENTER | Graphics.VCENTER, "");
            }
            synchronized (status) {
                current = ItemDetailScreen.currentItemOf(screen);
                if (current == null || current.getId() != data.messageId)
                    return;
                status.clear();
                status.clearHistory();
                status.addItem(content);
                screen.shownId = current.getId();
            }
        } catch (Exception e) {
            screen.shownId = 0;
        }
    }
}
