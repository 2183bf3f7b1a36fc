/*
 * Fills one label with a photo on a background thread. It first sets the available placeholder and
 * the enter command. When showing photos is enabled, it then decodes the stored post bytes for the
 * entry's id, scales the image to a third of the screen width and sets it. Decoding holds the
 * ItemFactory instance lock, so loaders run it one at a time, and any failure keeps the
 * placeholder.
 */
package unnamed;

import lanrafen.app.SocioCell;

import javax.microedition.lcdui.Image;

public class PhotoLoader extends Thread {
    private IconLabel target;
    private Entry photoRef;

    public PhotoLoader(Item target, Entry photoRef) {
        this.target = (IconLabel) target;
        this.photoRef = photoRef;
    }

    public void run() {
        Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        Thread.yield();

        target.setImage(ItemFactory.available);
        target.setDefaultCommand(SocioCell.enterCommand);

        if (!SocioCell.settings.isShowPhoto())
            return;

        ItemFactory factory = ItemFactory.instance;
        synchronized (factory) {
            try {
                ImageData imageData = SocioCell.dataStore.loadPost(
                    photoRef.getId());
                Image image = Image.createImage(
                    imageData.payload, 0, imageData.payload.length);
                image = ItemFactory.scaleFit(image, factory.screenWidth / 3);
                target.setImage(image);
                target.setDefaultCommand(SocioCell.enterCommand);
            } catch (Exception e) { }
        }
    }
}
