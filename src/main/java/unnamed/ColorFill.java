/*
 * Element that fills its whole paint area with one solid color. The color is taken from a
 * ColorValue the first time it paints and cached after that, and the cached color, the source and
 * the resolved flag are all persisted.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class ColorFill extends Element {

    private int fillColor;
    private ColorValue source;
    private boolean resolved;

    public ColorFill(ColorValue color) {
        source = color;
        resolved = false;
    }

    public void paint(int x, int y, int w, int h, Graphics g) {
        // resolve the color once on first paint and drop the source
        if (!resolved) {
            fillColor = source.resolveColor();
            resolved = true;
            source = null;
        }
        g.setColor(fillColor);
        g.fillRect(x, y, w, h);
    }

    /**
     * No-argument form used when restoring from a stream with readFrom.
     */
    public ColorFill() {
    }

    /**
     * Fields are read in the order writeTo writes them. A fill saved after resolving restores as
     * resolved and skips the lookup.
     */
    public void readFrom(DataInputStream in)
            throws IOException {
        super.readFrom(in);
        fillColor = in.readInt();
        source = (ColorValue) Codec.read(in);
        resolved = in.readBoolean();
    }

    public void writeTo(DataOutputStream out)
            throws IOException {
        super.writeTo(out);
        out.writeInt(fillColor);
        Codec.write(source, out);
        out.writeBoolean(resolved);
    }
}
