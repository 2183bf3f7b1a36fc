package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A border drawn around an item. thickness is its line width in pixels.
 */
public abstract class Border implements Persistable {
    protected int thickness;

    public Border() {
    }

    public abstract void draw(int x, int y, int w, int h, Graphics g);

    public void readFrom(DataInputStream in) throws IOException {
        thickness = in.readInt();
    }

    public void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(thickness);
    }
}
