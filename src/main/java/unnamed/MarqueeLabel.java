/*
 * A one-row label that scrolls its text sideways. measure keeps the text's full width. animate
 * moves the offset, and the label is registered with UpdateThread only between onShow and onHide.
 * paintScrolling draws the text shifted by that offset and clipped to the label, plus a trailing
 * copy to fill the space the first copy leaves.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MarqueeLabel extends IconLabel {
	private int textWidth;
	private int scrollStep = 2;
	private int scrollOffset;

	public MarqueeLabel(String text, Style style) {
		super(null, null, style);
		this.setText(text);

		this.setAlignment(LEFT);
	}

	public void setText(String text) {
		if (text != null) {
			// Newlines become spaces so the text stays on one row.
			text = text.replace('\n', ' ');
		}

		super.setText(text);
	}

	protected void measure(int firstWidth, int maxWidth) {
		// Measuring with unlimited width gives the whole text's width on one row. That width goes
		// into textWidth, and availableWidth is then cut back to maxWidth.
		super.measure(Integer.MAX_VALUE, Integer.MAX_VALUE);

		textWidth = this.availableWidth;
		this.availableWidth = maxWidth;

		// Starting at -maxWidth puts the text just past the right edge, so it enters from the
		// right.
		scrollOffset = -maxWidth;
	}

	public void paintScrolling(int xOffset, int yOffset, int leftBorder,
			int rightBorder, Graphics g) {
		int oldClipX, oldClipY, oldClipWidth, oldClipHeight;
		oldClipX = g.getClipX();
		oldClipY = g.getClipY();
		oldClipWidth = g.getClipWidth();
		oldClipHeight = g.getClipHeight();
		g.clipRect(xOffset, oldClipY, rightBorder - leftBorder,
				oldClipHeight);

		xOffset -= scrollOffset;
		super.paintScrolling(xOffset, yOffset, leftBorder, rightBorder, g);
		// Once the first copy has slid past the left border and ends before the right one, a
		// second copy is drawn after it.
		if (xOffset < leftBorder
				&& xOffset + textWidth + gap < rightBorder) {
			if (textWidth > rightBorder - leftBorder) {
				xOffset += textWidth + gap;
			} else {
				xOffset = rightBorder + (xOffset - leftBorder);
			}

			super.paintScrolling(xOffset, yOffset, leftBorder, rightBorder, g);
		}

		g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
	}

	public void applyStyle(Style style) {
		font = style.font;
		textColor = style.getTextColor();
		Integer i = style.getIntValue(35);
		if (i != null) {
			scrollStep = i.intValue();
		}
		super.applyStyle(style);
	}

	public boolean animate() {
		if (textWidth == 0) {
			return false;
		}

		if (scrollOffset < textWidth) {
			scrollOffset += scrollStep;
		} else {
			if (textWidth > availableWidth) {
				scrollOffset = scrollOffset - (textWidth + gap) + scrollStep;
			} else {
				scrollOffset = scrollOffset - availableWidth + scrollStep;
			}
		}

		return true;
	}

	protected void onShow() {
		super.onShow();

		UpdateThread.addTask(this);
	}

	protected void onHide() {
		super.onHide();

		UpdateThread.removeTask(this);
	}
}
