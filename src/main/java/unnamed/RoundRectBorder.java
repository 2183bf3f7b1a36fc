/*
 * Draws a rounded rectangular border of a given colour, thickness and corner arc size. It
 * serializes corner height, corner width and colour after the base Border fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class RoundRectBorder extends Border {
	// corner arc width
	private int cornerWidth;
	// corner arc height
	private int cornerHeight;
	// color for border
	protected int color;

	public RoundRectBorder(int color, int thickness, int cornerWidth, int cornerHeight) {
		this.color = color;
		this.thickness = thickness;
		this.cornerWidth = cornerWidth;
		this.cornerHeight = cornerHeight;
	}

	public void draw(int x, int y, int width, int height, Graphics g) {
		g.setColor(color);
		// Shrinking by one keeps drawRoundRect inside the given size, since it covers width plus
		// one pixels.
		width--;
		height--;
		// draw wide border
		g.drawRoundRect(x, y, width, height, cornerWidth, cornerHeight);
		// Thickness 3 draws rings inset by 0, 1 and 2 pixels, each 2i
		// pixels smaller.
		if (thickness > 1) {
			// from N(thickness-1) to 1
			for (int i = thickness - 1; i > 0; i--) {
				// Inner rings reuse the outer corner arc sizes.
				g.drawRoundRect(x + i, y + i, width - (i << 1), height
						- (i << 1), cornerWidth, cornerHeight);
			}
		}
	}

	public RoundRectBorder() {
	}

	/**
	 * Must match writeTo: height before width, then colour.
	 */
	public void readFrom(DataInputStream input) throws IOException {
		super.readFrom(input);
		cornerHeight = input.readInt();
		cornerWidth = input.readInt();
		color = input.readInt();
	}

	public void writeTo(DataOutputStream output) throws IOException {
		super.writeTo(output);
		output.writeInt(cornerHeight);
		output.writeInt(cornerWidth);
		output.writeInt(color);
	}
}
