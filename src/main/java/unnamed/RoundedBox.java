/*
 * Element that paints a filled box whose top corners are rounded with the given arcs, while its
 * lower half is painted square. The color and arc sizes are persisted.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class RoundedBox extends Element {

    private int color;
    private int arcWidth;
    private int arcHeight;

    public RoundedBox(int color, int arcWidth, int arcHeight) {
        this.color = color;
        this.arcWidth = arcWidth;
        this.arcHeight = arcHeight;
    }

    public void paint(int x, int y, int w, int h, Graphics g) {
        g.setColor(color);
        g.fillRoundRect(x, y, w, h, arcWidth, arcHeight);
        // square off the lower half so only the top corners stay rounded
        int lowerY = y + h / 2;
        int lowerHeight;
        // The lower rectangle must reach the last row. For h = 9 it starts at y + 4 with height 5
        // and ends at y + 8; for h = 10 it starts at y + 5 with height 5.
        if ((h & 1) == 1) {
            lowerHeight = h / 2 + 1;
        } else {
            lowerHeight = h / 2;
        }
        g.fillRect(x, lowerY, w, lowerHeight);
    }

    public RoundedBox() {
    }

    /**
     * Reads arcHeight, arcWidth and color, the order writeTo uses, which is not the constructor's
     * order.
     */
    public void readFrom(DataInputStream in)
            throws IOException {
        super.readFrom(in);
        arcHeight = in.readInt();
        arcWidth = in.readInt();
        color = in.readInt();
    }

    public void writeTo(DataOutputStream out)
            throws IOException {
        super.writeTo(out);
        out.writeInt(arcHeight);
        out.writeInt(arcWidth);
        out.writeInt(color);
    }
}
