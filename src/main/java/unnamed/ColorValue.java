/*
 * Holds one RGB int and stores it as a single int through readFrom and writeTo, so Codec can
 * rebuild it with the public no-argument constructor; resolveColor returns the stored value
 * unchanged.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A colour given as an RGB value; stored by Codec.
 */
public class ColorValue implements Persistable {
    private int rgb;

    public ColorValue() {
    }

    public ColorValue(int rgb) {
        this.rgb = rgb;
    }

    public int resolveColor() {
        return rgb;
    }

    public void readFrom(DataInputStream in) throws IOException {
        rgb = in.readInt();
    }

    public void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(rgb);
    }
}
