package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A text effect: draws a string for an item in place of a plain drawString.
 */
public abstract class TextEffect implements Persistable {
    protected Style style;

    public TextEffect() {
    }

    public void setStyle(Style s) {
        style = s;
    }

    public abstract void drawText(String text, int color, int x, int y, int anchor, Graphics g);

    public void readFrom(DataInputStream in) throws IOException {
    }

    public void writeTo(DataOutputStream out) throws IOException {
    }
}
