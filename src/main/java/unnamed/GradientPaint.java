/*
 * Fills a rectangle with two interleaved colour ramps drawn as horizontal lines, and serializes
 * its colours and cached ramps after the Element fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class GradientPaint extends Element {
	private int color1S;
	private int color1E;
	private int color2S;
	private int color2E;
	private int[] computed1;
	private int[] computed2;

	public GradientPaint(int c1, int c1b, int c2, int c2b) {
		color1S = c1;
		color1E = c1b;
		color2S = c2;
		color2E = c2b;
	}

	/**
	 * Rows alternate between the two ramps, each with leny/2 steps, so leny = 7 gives 3 steps and
	 * 6 rows and the last row stays unpainted. The ramps are rebuilt only when the half height
	 * differs from the cached length.
	 */
	public void paint(int x, int y, int lenx, int leny, Graphics g) {
		if (computed1 == null || leny >> 1 != computed1.length) {
			computed1 = Gradients.interpolate(color1S, color1E, leny >> 1);
			computed2 = Gradients.interpolate(color2S, color2E, leny >> 1);
		}
		int[] c1 = computed1;
		int[] c2 = computed2;
		// j is the right edge; y advances once per drawn row.
		for (int i = 0, j = x + lenx; i < leny >> 1; i++) {
			g.setColor(c1[i]);
			g.drawLine(x, y, j, y);
			y++;
			g.setColor(c2[i]);
			g.drawLine(x, y, j, y);
			y++;
		}
	}

	public GradientPaint() {

	}

	/**
	 * Reads fields in the order writeTo writes them, with each cached ramp behind a boolean flag
	 * and a length; a false flag leaves that ramp as it was.
	 */
	public void readFrom(DataInputStream in) throws IOException {
		super.readFrom(in);
		color1E = in.readInt();
		if (in.readBoolean()) {
			int ln = in.readInt();
			computed1 = new int[ln];
			for (int i = 0; i < ln; i++) {
				computed1[i] = in.readInt();
			}
		}
		color1S = in.readInt();
		color2E = in.readInt();
		if (in.readBoolean()) {
			int ln = in.readInt();
			computed2 = new int[ln];
			for (int i = 0; i < ln; i++) {
				computed2[i] = in.readInt();
			}
		}
		color2S = in.readInt();
	}

	public void writeTo(DataOutputStream out) throws IOException {
		super.writeTo(out);
		out.writeInt(color1E);
		if (computed1 != null) {
			out.writeBoolean(true);
			int length = computed1.length;
			out.writeInt(length);
			for (int i = 0; i < length; i++) {
				out.writeInt(computed1[i]);
			}
		} else {
			out.writeBoolean(false);
		}
		out.writeInt(color1S);
		out.writeInt(color2E);
		if (computed2 != null) {
			out.writeBoolean(true);
			int length = computed2.length;
			out.writeInt(length);
			for (int i = 0; i < length; i++) {
				out.writeInt(computed2[i]);
			}
		} else {
			out.writeBoolean(false);
		}
		out.writeInt(color2S);
	}
}
