/*
 * Flows a container's children left to right into rows. A new row starts when the next child would
 * pass the right edge or its flags demand a break. flushRow positions each finished row by its
 * alignment flags and adds to the content size. Painting and focus navigation both walk the rows
 * built here, so layoutItems must run first. Focus moves up and down by horizontal distance from a
 * remembered column and left and right through findItem. save and load persist the row state.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class WrapLayout extends Layout {

	/**
	Set of rows.
	*/
	private ItemList rows;
	/**
	Current row being populated.
	*/
	private ItemList currentRow;

	/**
	 * rowWidth and rowHeight describe the row being built. rowWidth includes the spacing between
	 * its items.
	 */
	private int rowWidth, rowHeight;
	/**
	 * focusColumn is the x kept across UP/DOWN moves; -1 means none is kept.
	 */
	private int focusColumn = -1;
	/**
	 * totalHeight is the y of the next row and includes a trailing lineSpacing.
	 */
	private int totalHeight;
	private boolean rightToLeft;

	protected void layoutItems(Item item, int firstWidth, int right) {
		Container c = (Container) item;
		container = c;
		Item[] items = c.getChildren();
		focusable = c.focusable;

		// A container with siblings in its parent container is not focusable itself.
		if (item.getParent() instanceof Container) {
			Item[] siblings = ((Container) item.getParent()).getChildren();
			if (siblings.length > 1) {
				focusable = false;
			}
		}

		rowWidth = rowHeight = contentWidth = contentHeight = 0;
		currentRow = new ItemList();
		rows = new ItemList();
		boolean hasEnabledItem = false;
		totalHeight = 0;

		for (int i = 0; i < items.length; ++i) {
			Item child = items[i];
			addItem(i, child, firstWidth, right);

			if (child.selectable) {
				hasEnabledItem = true;
			}
		}

		// The last, partly filled row has to be flushed or its items are never positioned.
		flushRow(right, 0);

		if (hasEnabledItem) {
			alignment = 3;
		}
		else {
			alignment = 0;
		}


		// Right-to-left applies only when both flag 2 and flag 0x800 are set on the container.
		if ((item.getFlags() & 2) == 2
		        && (item.getFlags() & 0x800) == 0x800) {
			rightToLeft = true;
		}
		else {
			rightToLeft = false;
		}

	}

	void addItem(int itemIndex, Item item, int firstWidth, int right) {
		int flags = item.getFlags();
		boolean expand = (flags & 0x800) == 0x800;

		// measure without the 0x800 flag, restored below
		if (expand) {
			item.setFlags(flags ^ 0x800);
		}

		// The width is measured again after a possible focusItem call, and that second value is
		// the one used.
		item.layoutWidth(firstWidth, right);

		// Only the first selectable child takes a pending focus.
		if (focusPending && item.selectable) {
			focusItem(itemIndex, item);
			focusPending = false;
		}

		int width = item.layoutWidth(firstWidth, right);
		int height = item.layoutHeight(firstWidth, right);

		if (expand) {
			item.setFlags(flags);
		}

		// Flag 0x100 forces a break before this item. An overflow also breaks the row; for
		// example, right 100, rowWidth 70, spacing 4 and width 30 give 104 > 100. The closed row
		// is aligned by this incoming item's flags.
		if (0x100 == (flags & 0x100)
		        || rowWidth + spacing + width > right) {
			flushRow(right, flags);
		}

		rowWidth += width;

		if (currentRow.size() == 0) {
			rowHeight = height;
		}
		else {
			if (rowHeight < height) {
				rowHeight = height;
			}

			// Spacing is added only from the second item on, so a row's width has one gap fewer
			// than its items.
			rowWidth += spacing;
		}

		currentRow.add(item);

		// Flag 0x200, or an expanding (0x800) item, ends the row right after this item.
		if (0x200 == (flags & 0x200)
		        || expand) {
			flushRow(right, flags);
		}
	}

	private void flushRow(int right, int rowFlags) {
		if (currentRow.size() == 0) {
			return;
		}

		// freeWidth ends as right minus gaps minus item widths. Example: right 100, spacing 4,
		// widths 20, 30 and 10 leave 100 - 8 - 60 = 32. Centered (3) gives a step of 16, so x =
		// 16, 40 and 74.
		int freeWidth = right - (currentRow.size() - 1) * spacing;
		int y = totalHeight;
		totalHeight += rowHeight + lineSpacing;
		int x = 0;

		for (int i = 0; i < currentRow.size(); ++i) {
			Item item = (Item) currentRow.get(i);
			item.y = y;
			item.x = x;

			if (0x800 == (item.getFlags() & 0x800)) {
				// An expanding item is re-laid to its own width plus the row's leftover space.
				int rightWidth = right - rowWidth + item.width;
				item.layoutWidth(rightWidth, rightWidth);
			}

			x += item.width;
			freeWidth -= item.width;
		}

		Item firstItemInRow = (Item) currentRow.get(0);

		int step;

		// horizontal alignment of the row
		switch (rowFlags & 3) {
		case 3:
			step = freeWidth >> 1;
			break;

		case 2:
			step = freeWidth;
			break;

		default:
			step = 0;
			break;
		}

		for (int i = 0; i < currentRow.size(); ++i) {
			Item item = (Item) currentRow.get(i);
			// x set in the first loop is replaced here by the aligned position.
			item.x = step;
			step += item.width + spacing;

			// With LAYOUT_2, BOTTOM (0x20) and VCENTER (0x30) place the item within the row.
			if (0x2000 == (rowFlags & 0x2000)) {
				item.y = y;
				switch (rowFlags & 0x30) {
				case 0x20:
					item.y += rowHeight - item.height;
					break;

				case 0x30:
					item.y += (rowHeight - item.height) >> 1;
					break;

				}
			}
		}


		if (rows.size() == 0) {
			// contentHeight counts lineSpacing only between rows, unlike totalHeight.
			contentHeight += rowHeight;
		}
		else {
			contentHeight += lineSpacing + rowHeight;
		}

		if (rowWidth > contentWidth) {
			contentWidth = rowWidth;
		}

		rows.add(currentRow);

		rowHeight = rowWidth = 0;
		currentRow = new ItemList();
	}

	protected void paintItems(Item item, int absX, int absY, int left, int right, Graphics g) {
		if (rightToLeft) {
			// In right-to-left mode the content's far edge is placed at right.
			absX = right - contentWidth;
		}

		// The clip is captured once and passed to every cell unchanged.
		int clipX = g.getClipX(), clipY = g.getClipY();
		int clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();

		for (int i = 0; i < rows.size(); ++i) {
			ItemList row = (ItemList) rows.get(i);

			for (int j = 0; j < row.size(); ++j) { // draw the items in the row
				Item child = (Item) row.get(j);
				int childX = absX + child.x, childY = absY + child.y;

				// Zero-width children are not painted. Each cell's span is clipped between left and
				// right.
				if (child.width != 0) {
					paintCell(child, i, childX, childY, Math.max(left, childX),
					        Math.min(right, childX + child.width), clipX, clipY, clipWidth,
					        clipHeight, g);
				}
			}
		}
	}

	/**
	 * UP and DOWN keep a column in focusColumn across moves; LEFT and RIGHT clear it. Directions
	 * coming from the numeric keys 2, 8, 6 and 4 are not handled here.
	 */
	protected Item findNext(int key, int direction) {
		// With no rows laid out there is nothing to navigate.
		if (rows == null || rows.size() == 0) {
			return null;
		}

		Item[] items = container.getChildren();

		// Without a valid selection, focus goes to the first selectable child.
		if (selected >= items.length || selected == -1) {
			for (int i = 0; i < items.length; ++i) {
				if (items[i].selectable) {
					selectItem(i, items[i], direction);
					return items[i];
				}
			}

			return null;
		}

		Item current = items[selected];
		// If the current item is not found in any row, row 0 and x 0 are used.
		int row = 0, x = 0;

		loop:
		for (int i = 0; i < rows.size(); ++i) {
			ItemList cells = (ItemList) rows.get(i);

			for (int j = 0; j < cells.size(); ++j) {
				Item item = (Item) cells.get(j);

				if (item == current) {
					row = i;
					x = item.x + (item.width >> 1);
					break loop;
				}
			}
		}

		Item next = null;

		if (direction == Canvas.UP && key != Canvas.KEY_NUM2) {
			// The column is set only on the first vertical move, so later moves keep the same x.
			if (focusColumn == -1) {
				focusColumn = x;
			}

			// Rows above are searched nearest first. Rows without a selectable item are skipped.
			for (int i = row; i > 0;) {
				if ((next = findClosest((ItemList) rows.get(--i), focusColumn)) != null) {
					break;
				}
			}
		}
		else if (direction == Canvas.DOWN && key != Canvas.KEY_NUM8) {
			if (focusColumn == -1) {
				focusColumn = x;
			}

			// Rows below are searched nearest first, the same way.
			for (int i = row; i < rows.size() - 1;) {
				if ((next = findClosest((ItemList) rows.get(++i), focusColumn)) != null) {
					break;
				}
			}
		}
		else if ((direction == Canvas.RIGHT) && key != Canvas.KEY_NUM6) {
			// A sideways move clears the column and delegates to findItem.
			focusColumn = -1;
			next = findItem(items, true, 1, false);
		}
		else if (direction == Canvas.LEFT && key != Canvas.KEY_NUM4) {
			focusColumn = -1;
			next = findItem(items, false, 1, false);
		}

		if (next != null) {
			BaseForm f = getForm();


			if (f != null && (current != null) && (direction == Canvas.DOWN || direction == Canvas.RIGHT)) {
				// A move down or right to an item that starts below the form's view (where it was
				// last painted) is refused, so the view scrolls toward it first.
				if (next.getY() - f.getTitleHeight() + container.getGap() > f.getViewHeight()) {
					return null;
				}
			}


			// The child index of next is found so selectItem gets its position.
			for (int i = 0; i < items.length; ++i) {
				if (items[i] == next) {
					selectItem(i, next, direction);
					break;
				}
			}


			return next;
		}

		if (selected >= items.length) {
			for (int i = 0; i < items.length; ++i) {
				Item item = items[i];

				if (item.selectable) {
					selectItem(i, item, direction);
					return item;
				}
			}
		}

		return next;
	}

	/**
	 * Returns the selectable item of the row whose center is closest to x.
	 */
	private Item findClosest(ItemList row, int x) {
		Item found = null;
		// 60000 works as a bound larger than any expected distance. Ties keep the earlier item
		// because the comparison is strict; for example, centers 30 and 70 with x 50 pick the one
		// at 30.
		int diff = 60000;

		for (int i = 0; i < row.size(); ++i) {
			Item item = (Item) row.get(i);

			if (item.selectable) {
				int dx = x - (item.x + (item.width >> 1));

				if (dx < 0) {
					dx = -dx;
				}

				if (dx < diff) {
					diff = dx;
					found = item;
				}
			}
		}

		return found;
	}

	public void load(DataInputStream din) throws IOException {
		super.load(din);
		// The read order must match save exactly.
		rows = (ItemList) Codec.read(din);
		totalHeight = din.readInt();
		currentRow = (ItemList) Codec.read(din);
		focusColumn = din.readInt();
		rightToLeft = din.readBoolean();
		rowHeight = din.readInt();
		rowWidth = din.readInt();
	}

	public void save(DataOutputStream dout) throws IOException {
		super.save(dout);
		Codec.write(rows, dout);
		dout.writeInt(totalHeight);
		Codec.write(currentRow, dout);
		dout.writeInt(focusColumn);
		dout.writeBoolean(rightToLeft);
		dout.writeInt(rowHeight);
		dout.writeInt(rowWidth);
	}

}
