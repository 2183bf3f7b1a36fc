package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

/**
 * Shows the import screen's selected picture file, scaled to the screen width, in its loading
 * label.
 */
public class FileLoader extends Thread {
    private ImportListScreen screen;

    public FileLoader(ImportListScreen screen) {
        this.screen = screen;
    }

    public void run() {
        FileConnection file = ImportListScreen.selectedFileOf(screen);
        ImageLabel label = ImportListScreen.loadingItemOf(screen);
        if (file == null || label == null)
            return;
        try {
            // A connection gives one input stream only: the import reads the file through the
            // screen's connection, so this one is opened apart.
            FileConnection own = (FileConnection) Connector.open(file.getURL(), Connector.READ);
            Image image;
            try {
                InputStream in = own.openInputStream();
                image = Image.createImage(in);
                in.close();
            } finally {
                own.close();
            }
            label.setImage(ItemFactory.scaleFit(image, ItemFactory.instance.screenWidth - 12));
        } catch (Exception e) {
            label.setText(file.getName() + ": " + e);
        }
    }
}
