package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A small status icon (the Bluetooth-busy icon) drawn over the top right corner of the shared
 * screen canvas while visible and set.
 */
public final class StatusIcon {
    private static boolean visible;
    private static Image image;

    private StatusIcon() {
    }

    public static void setVisible(boolean v) {
        visible = v;
        repaint();
    }

    public static void setImage(Image img) {
        image = img;
        repaint();
    }

    private static void repaint() {
        if (ScreenCanvas.instance != null) {
            ScreenCanvas.instance.repaint();
        }
    }

    static void paint(Graphics g, int width) {
        if (visible && image != null) {
            g.setClip(0, 0, width, image.getHeight() + 2);
            g.drawImage(image, width - 2, 1, Graphics.TOP | Graphics.RIGHT);
        }
    }
}
