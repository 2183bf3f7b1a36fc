/*
 * A thin scroll indicator item. update receives the scroll state from its container and derives
 * the bar offset and height, and paint draws the bar only while the content overflows. animate
 * fades the cached pixels when fading is on, and the drag methods turn pointer movement into
 * container scroll calls.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class FadingBarView extends Item {

	// dimensions & colors for the scrollbar
	protected int barWidth = 2;
	protected int fillColor;
	protected boolean allowBack = true;
	private int maxAlpha = 0xff;
	protected boolean fadeEnabled;
	private int lastValue, totalValue;
	private boolean pressed;
	protected int offsetY, barHeight;
	protected int position;
	private boolean moved;
	private boolean active;
	protected Container container;
	protected int itemWidth, availableWidth, lastPosition, maxScroll, alpha;
	protected int[] cachedPixels;

	public FadingBarView() {
	}

	public FadingBarView(Style style) {
		super(style);
	}

	/**
	 * Returns 0 and deactivates the bar when value is at least total, and otherwise returns
	 * maxScroll. For example, value 50, total 200 and maxScrollPixels 400 give offsetY -100 and
	 * barHeight 12.
	 */
	public int update(int scrollPixels, int value, int total,
			int maxScrollPixels, int nextScrollPixels, int prevScrollPixels,
			int offset, int minDelta) {
		// keep reference to total
		totalValue = total;
		lastValue = value;
		if (value >= total) {
			// disable the scrolbar
			active = false;
			return 0;
		}
		int lastOffsetY = offsetY;
		int lastBarHeight = barHeight;
		active = true;
		// update scroll items
		position = value;
		offsetY = -maxScrollPixels * value / total;
		barHeight = value * value / total;
		// adjust size if needed
		if (!layoutValid || position != lastPosition) {
			adjustSize(scrollPixels, scrollPixels);
		}
		lastPosition = position;
		// reset alpha if changed
		if (lastOffsetY != offsetY || lastBarHeight != barHeight) {
			// Any change of offset or height drops the cached pixels and restores full alpha, so
			// the fade starts over.
			cachedPixels = null;
			alpha = maxAlpha;
		}

		return maxScroll;
	}

	public void resetAlpha() {
		alpha = maxAlpha;
	}

	/**
	 * Each call lowers alpha by 10 and rewrites the top byte of every cached pixel while keeping
	 * its RGB. Once alpha reaches 0 the pixels are left as they were, and nothing fades while
	 * cachedPixels is null.
	 */
	public boolean animate() {
		boolean changed = false;
		int[] values = cachedPixels;
		if (fadeEnabled) {
			if (values != null && alpha > 0) {
				alpha -= 10;
				if (alpha <= 0) {
					alpha = 0;
				} else {
					int alphaValue = alpha << 24;
					for (int i = 0; i < values.length; i++) {
						values[i] = alphaValue | (values[i] & 0xFFFFFF);
					}
				}
				changed = true;
			}
		}
		changed |= super.animate();
		return changed;
	}

	// the bar keeps its own width
	protected void computeSize(int firstWidth, int availWidth) {
		itemWidth = barWidth;
		availableWidth = position
				- (paddingLeft + paddingRight + paddingTop + paddingBottom + (borderWidth << 1));
	}

	public void paint(int x, int y, int left, int right, Graphics g) {
		if (!active) {
			return;
		}
		super.paint(x, y, left, right, g);
	}

	protected void paintContent(int x, int y, int left, int right, Graphics g) {
		g.setColor(fillColor);
		g.fillRect(x, y + offsetY, barWidth, barHeight);
	}

	/**
	 * Style keys that come back null keep the current width, colour, peak alpha or fade setting.
	 */
	public void applyStyle(Style style) {
		super.applyStyle(style);

		Integer n = style.getIntValue(119);
		if (n != null) {
			barWidth = n.intValue();
		}
		n = style.getIntValue(120);
		if (n != null) {
			fillColor = n.intValue();
		}
		n = style.getIntValue(31);
		if (n != null) {
			maxAlpha = n.intValue();
		}
		Boolean b = style.getBooleanValue(303);
		if (b != null) {
			fadeEnabled = b.booleanValue();
		}
	}

	protected boolean canStartDrag(int x, int y) {
		pressed = false;
		if (totalValue <= lastValue) {
			return false;
		}
		// refuse backward drags that are not allowed or go too far
		if (x < 0 && (!allowBack && active || x < -maxScroll)) {
			return false;
		}
		// grab first
		pressed = true;
		return true;
	}

	// move the scroll bar
	protected boolean dragBy(int x, int y) {
		if (totalValue <= lastValue) {
			return false;
		}
		if (pressed) {
			// if already moved
			if (moved) {
				return true;
			}
			int step = 0;
			// A press above the bar scrolls half the container step one way and a press below it
			// scrolls the other way. A press on the bar scrolls nothing.
			if (y < offsetY) {
				step = container.scrollStep / 2;
			} else if (y > offsetY + barHeight) {
				step = -(container.scrollStep / 2);
			}
			if (step != 0) {
				container.scroll(step);
				return true;
			}
		}
		return false;
	}

	protected boolean dragTo(int x, int y) {
		moved = false;
		if (totalValue <= lastValue) {
			return false;
		}
		// The target scales the touch y by total over value: y 30 with total 200 and value 50
		// scrolls to -120.
		if (pressed) {
			// find where it should be
			int destination = y * totalValue / lastValue;
			// jump to the destination
			container.scroll(-destination, false);
			moved = true;
			return true;
		}
		return false;
	}
}
