/*
 * Slides laid-out content up into place. After a restart the content is drawn shifted down by its
 * full height, and each update moves that offset toward zero and repaints the newly exposed area.
 * It stops once the offset reaches zero. The painting overrides add the offset to y and clip so
 * only the shifted content shows. save and load carry the offset, timing and step limits and must
 * keep the same field order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Used as a layout, animates the items as they come within the
 * viewport.
 */
public class AnimatedList extends Layout {

	private boolean done;
	/**
	 * offset is the current downward shift of the content. maxStep of -1 means no cap on a step,
	 * and duration of -1 means no time bound; duration is compared with time - startTime.
	 */
	private int offset, anchor, minStep = 2, maxStep = -1, duration = 1600;
	private long startTime;

	public void update(long time, DirtyRegion region) {
		super.update(time, region);

		if (!done) {
			int step = computeStep(offset, 0, time, contentHeight);

			// The repainted band starts just above the new offset and is 2 pixels wider on each
			// side, so edges left by the previous frame are covered.
			container.paintArea(region, -2, step - 2, container.getWidth() + 4,
			        container.getHeight() - step + 4);

			offset = step;

			if (step == 0) {
				done = true;
			}
		}



	}

	/**
	 * The step size is a third of the distance to travel but at least minStep, and the result
	 * never passes target. When duration is set, the result is also kept at least as far along as
	 * linear progress over length. Example: offset 90, target 0, minStep 2: step = 30, giving 60;
	 * at delta 800 of 1600 with length 90, position = 45, so 45 is returned.
	 */
	protected int computeStep(int offset, int target, long time, int length) {
		int step = 0;
        
		if (offset > 0 || target > 0) {
			step = Math.max(minStep, (offset) / 3);
		}
		else {
			step = Math.max(minStep, (-offset) / 3);
		}

		if (maxStep != -1 && step > maxStep) {
			step = maxStep;
		}

		boolean inverse = false;

		if (target < offset) {
			inverse = true;
			step = offset - step;

			if (step < target) {
				step = target;
			}
		}
		else {
			step = offset + step;

			if (step > target) {
				step = target;
			}
		}

		if (duration != -1) {
			long delta = time - startTime;

			// Once the duration has passed, the animation jumps straight to the target.
			if (delta > duration) {
				step = target;
			}
			else {
				int position = (int) (delta * length / duration);

				if (inverse) {
					if (length - position < step) {
						step = length - position;
					}
				}
				else if (position - length > step) {
					step = position - length;
				}
			}
		}

		return step;
	}

	protected void restartAnimation() {
		// Starting the offset at contentHeight puts the whole content just below its final place.
		offset = contentHeight;
		restartPending = false;
		done = false;
		startTime = System.currentTimeMillis();
	}

	public void onResume() {
		super.onResume();

		// With no content height there is nothing to slide, so the animation is not restarted.
		if (contentHeight != 0) {
			restartAnimation();
		}
	}

	protected void layoutItems(Item item, int firstWidth, int availWidth) {
		super.layoutItems(item, firstWidth, availWidth);

		// restartPending is checked only after the super layout, so contentHeight is already
		// recomputed when offset is set from it.
		if (restartPending) {
			restartAnimation();
		}
	}

	protected void paintScrolled(Container c, Item[] items, int absX, int absY, int left, int right,
	        int clipX, int clipY, int clipW, int clipH, Graphics g) {
		boolean animate = offset != 0;

		if (animate) {
			// clipRect intersects, so the first call bounds drawing to the content box plus 1
			// pixel, and the second cuts that down to the part from the shifted top onward.
			g.clipRect(absX - 1, absY - 1, right - left + 2, contentHeight + 2);
			absY += offset;
			g.clipRect(clipX, absY - 2, clipW, contentHeight - offset + 4);
		}

		super.paintScrolled(c, items, absX, absY, left, right, clipX, clipY, clipW, clipH, g);

		if (animate) {
			// The caller's clip is restored, because the two clipRect calls above only ever narrow
			// it.
			g.setClip(clipX, clipY, clipW, clipH);
		}
	}

	/**
	 * Translates the painting coordinates by {@link #offset}.
	 */
	public void paintSection(Element elem, int x, int y, int w, int h, Graphics g) {
		// The height shrinks by the same amount, so the section's bottom edge stays where it was.
		super.paintSection(elem, x, y + offset, w, h - offset, g);
	}

	/**
	 * Translates the painting coordinates by {@link #offset}.
	 */
	public void paintRow(Border border, int x, int y, int w, int h,
	        Graphics g) {
		super.paintRow(border, x, y + offset, w, h - offset, g);
	}



	protected void onAttach(Style style) {
		super.onAttach(style);
	}

	public void load(DataInputStream din) throws IOException {
		super.load(din);
		startTime = din.readLong();
		duration = din.readInt();
		done = din.readBoolean();
		maxStep = din.readInt();
		minStep = din.readInt();
		anchor = din.readInt();
		// Fields are read in exactly the order save writes them.
		offset = din.readInt();
	}

	public void save(DataOutputStream dout) throws IOException {
		super.save(dout);
		dout.writeLong(startTime);
		dout.writeInt(duration);
		dout.writeBoolean(done);
		dout.writeInt(maxStep);
		dout.writeInt(minStep);
		dout.writeInt(anchor);
		dout.writeInt(offset);
	}

}
