package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Filled box with rounded top corners and square bottom corners.
 */
public class RoundedBox extends Element {

    private int color;
    private int arcWidth;
    private int arcHeight;

    public RoundedBox(int i, int j, int k) {
        color = i;
        arcWidth = j;
        arcHeight = k;
    }

    public void paint(int i, int j, int k, int l, Graphics graphics) {
        graphics.setColor(color);
        graphics.fillRoundRect(i, j, k, l, arcWidth, arcHeight);
        // square off the lower half so only the top corners stay rounded
        int i1 = j + l / 2;
        int j1;
        if ((l & 1) == 1) {
            j1 = l / 2 + 1;
        } else {
            j1 = l / 2;
        }
        graphics.fillRect(i, i1, k, j1);
    }

    public RoundedBox() {
    }

    public void readFrom(DataInputStream datainputstream)
            throws IOException {
        super.readFrom(datainputstream);
        // The order arcHeight, arcWidth, color differs from the constructor but must match
        // writeTo.
        arcHeight = datainputstream.readInt();
        arcWidth = datainputstream.readInt();
        color = datainputstream.readInt();
    }

    public void writeTo(DataOutputStream dataoutputstream)
            throws IOException {
        super.writeTo(dataoutputstream);
        dataoutputstream.writeInt(arcHeight);
        dataoutputstream.writeInt(arcWidth);
        dataoutputstream.writeInt(color);
    }
}
