package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A border drawn around an item. style is the line thickness in pixels.
 */
public abstract class Border implements Persistable {
    protected int style;

    public Border() {
    }

    public abstract void draw(int x, int y, int w, int h, Graphics g);

    public void readFrom(DataInputStream in) throws IOException {
        style = in.readInt();
    }

    public void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(style);
    }
}
