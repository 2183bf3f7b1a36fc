/*
 * Draws a solid rectangular border of a given colour and thickness, and serializes that colour
 * after the base Border fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class RectBorder extends Border {

	protected int color;

	public RectBorder(int color, int thickness) {
		this.color = color;
		this.thickness = thickness;
	}

	public void draw(int x, int y, int contentWidth, int contentHeight,
			Graphics g) {
		// drawRect covers width plus one pixels, so subtracting one keeps the outline inside the
		// content size.
		int width = contentWidth - 1;
		int height = contentHeight - 1;
		g.setColor(color);

		// draw wide border

		g.drawRect(x, y, width, height);

		// Thickness 2 adds one ring inset 1 pixel and 2 pixels smaller.
		if (thickness > 1) {
			// from N(thickness-1) to 1
			for (int i = thickness - 1; i > 0; i--) {
				g.drawRect(x + i, y + i, width - (i << 1), height - (i << 1));
			}
		}
	}

	public RectBorder() {
	}

	/**
	 * Reads in the same order that writeTo writes.
	 */
	public void readFrom(DataInputStream input) throws IOException {
		super.readFrom(input);
		color = input.readInt();
	}

	public void writeTo(DataOutputStream output) throws IOException {
		super.writeTo(output);
		output.writeInt(color);
	}
}
