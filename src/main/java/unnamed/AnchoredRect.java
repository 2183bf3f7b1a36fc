/*
 * Marks a rectangular map area given by four Real anchors. The Place position is the box centre,
 * the anchors are projected to map pixel corners, and paint outlines the box when its centre is
 * near the view.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

class AnchoredRect extends Place {
	Real startXAnchor;
	Real startYAnchor;
	Real endXAnchor;
	Real endYAnchor;
	int left, top, right, bottom;

	public AnchoredRect(Real sx, Real sy, Real ex, Real ey) {
		// Place is the centre of the box.
		super(sx.add(ex).div(2L), sy.add(ey).div(2L));
		startXAnchor = sx;
		startYAnchor = sy;
		endXAnchor = ex;
		endYAnchor = ey;
		computeProjection();
	}

	/**
	 * The anchors are null until the constructor body assigns them, so a call made before then
	 * projects only the centre. The result is true in every case.
	 */
	public boolean computeProjection() {
		super.computeProjection();
		if (startXAnchor != null) {
			left = MapScreen.lonToX(startXAnchor);
			top = MapScreen.latToY(startYAnchor);
			right = MapScreen.lonToX(endXAnchor);
			bottom = MapScreen.latToY(endYAnchor);
		}
		return true;
	}

	public void paint(Graphics g, MapScreen screen) {
		if (markerColor == 2) {
			return;
		}
		int centerX = screen.xToScreen(this.x);
		int centerY = screen.yToScreen(this.y);
		// check if it is near to the view
		if (centerX <= -marginX || centerY <= -marginY // for left/top
				|| centerX >= screen.width // for right
				|| centerY >= screen.height) {
			return;
		}
		int sx = screen.xToScreen(left);
		int sy = screen.yToScreen(top);
		int ex = screen.xToScreen(right);
		int ey = screen.yToScreen(bottom);
		g.setColor(0xFFFFFF);
		g.drawRect(sx, sy, ex - sx, ey - sy);
		g.setColor(0x000000);
		g.drawRect(sx + 1, sy + 1, ex - sx, ey - sy);
	}

}
