package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Fills a rectangle with a color that is taken from a ColorValue on first paint.
 */
public class ColorFill extends Element {

    private int fillColor;
    private ColorValue source;
    private boolean resolved;

    public ColorFill(ColorValue colorvalue) {
        source = colorvalue;
        resolved = false;
    }

    public void paint(int i, int j, int k, int l, Graphics graphics) {
        // resolve the color once on first paint and drop the source
        if (!resolved) {
            fillColor = source.resolveColor();
            resolved = true;
            // Once resolved, writeTo stores a null source with resolved true. A reloaded fill then
            // paints the stored color directly.
            source = null;
        }
        graphics.setColor(fillColor);
        graphics.fillRect(i, j, k, l);
    }

    public ColorFill() {
    }

    public void readFrom(DataInputStream datainputstream)
            throws IOException {
        super.readFrom(datainputstream);
        // The order fillColor, source, resolved must match writeTo.
        fillColor = datainputstream.readInt();
        source = (ColorValue) Codec.read(datainputstream);
        resolved = datainputstream.readBoolean();
    }

    public void writeTo(DataOutputStream dataoutputstream)
            throws IOException {
        super.writeTo(dataoutputstream);
        dataoutputstream.writeInt(fillColor);
        Codec.write(source, dataoutputstream);
        dataoutputstream.writeBoolean(resolved);
    }
}
