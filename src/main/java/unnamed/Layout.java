/*
 * Lays out a container's children top to bottom with gaps between them and left, centered or right
 * alignment, then paints them and moves focus among them. layoutItems records the container, and
 * findNext reads its children without a null check, so layoutItems must run first. Focus moves go
 * through findItem, which calls selectItem and then focusItem; these update selected and tell the
 * container. load and save carry the fields in one fixed order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Places a container's children and moves focus between them. This base places them one below
 * the other, spacing pixels apart; subclasses (WrapLayout, AnimatedList) override the parts they
 * change. selected is the focused child's index, -1 for none.
 */
public class Layout {
    protected Container container;
    /**
     * When focusPending is set, the next layoutItems focuses the first selectable child and clears
     * the flag.
     */
    protected boolean focusable, focusPending, restartPending;
    protected int contentWidth, contentHeight, alignment, spacing = 2, lineSpacing = 2;
    protected int selected = -1;

    protected void layoutItems(Item item, int firstWidth, int availWidth) {
        Container c = (Container) item;
        container = c;
        Item[] items = c.getChildren();
        focusable = c.focusable;
        contentWidth = contentHeight = 0;
        for (int i = 0; i < items.length; i++) {
            Item child = items[i];
            // Each child is measured with the full available width for both its width and its
            // height.
            int w = child.layoutWidth(availWidth, availWidth);
            int h = child.layoutHeight(availWidth, availWidth);
            if (focusPending && child.selectable) {
                focusItem(i, child);
                focusPending = false;
            }
            // The gap goes only between children, so three children of height 10 with spacing 2
            // give contentHeight 10+2+10+2+10 = 34.
            if (i > 0) {
                contentHeight += spacing;
            }
            child.x = 0;
            // The two low flag bits choose the alignment. 3 centers the child (width 100 and a
            // child of 40 give x 30), 2 right-aligns it (x 60), and any other value keeps x 0.
            if ((child.getFlags() & 3) == 3) {
                child.x = (availWidth - w) / 2;
            } else if ((child.getFlags() & 3) == 2) {
                child.x = availWidth - w;
            }
            child.y = contentHeight;
            contentHeight += h;
            // contentWidth ends as the rightmost child edge, so it counts any alignment offset.
            contentWidth = Math.max(contentWidth, child.x + w);
        }
    }

    /**
     * Returns the item that focus moves to for the key, after focusing it, or null.
     */
    protected Item findNext(int key, int gameAction) {
        Item[] items = container.getChildren();
        // DOWN and RIGHT walk forward and UP and LEFT walk back, one step at a time without
        // wrapping, so focus stops at either end. Other keys give null.
        if (gameAction == Canvas.DOWN || gameAction == Canvas.RIGHT) {
            return findItem(items, true, 1, false);
        }
        if (gameAction == Canvas.UP || gameAction == Canvas.LEFT) {
            return findItem(items, false, 1, false);
        }
        return null;
    }

    public void focusItem(int index, Item item) {
        selected = index;
        if (container != null) {
            container.select(index);
        }
    }

    public void selectItem(int index, Item item, int direction) {
        focusItem(index, item);
        // a list entered by a key takes the focus into its first element (its last going back)
        if (item instanceof Container && ((Container) item).getFocusedItem() == null) {
            ((Container) item).view.findItem(((Container) item).getChildren(),
                    direction != Canvas.UP && direction != Canvas.LEFT, 1, false);
        }
    }

    /**
     * Walks from the selected item step by step (forward or back), wrapping around if asked, and
     * focuses the first selectable item met. With none selected, the walk starts at an end.
     */
    public Item findItem(Item[] items, boolean forward, int step, boolean wrap) {
        int n = items.length;
        if (n == 0) {
            return null;
        }
        // When nothing valid is selected, the walk starts just outside an end (-1 going forward, n
        // going back), so the first step lands on index 0 or n-1.
        int i = selected < 0 || selected >= n ? (forward ? -1 : n) : selected;
        // There are at most n steps, so a list with no selectable child ends with null instead of
        // looping.
        for (int count = 0; count < n; count++) {
            i += forward ? step : -step;
            if (i < 0 || i >= n) {
                if (!wrap) {
                    return null;
                }
                // With wrap, stepping past one end comes in from the other: with n = 5, i = 5
                // becomes 0 and i = -1 becomes 4.
                i = (i + n) % n;
            }
            if (items[i].selectable) {
                // The direction passed on lets a nested container entered here focus its first
                // element going forward and its last going back.
                selectItem(i, items[i], forward ? Canvas.DOWN : Canvas.UP);
                return items[i];
            }
        }
        return null;
    }

    public BaseForm getForm() {
        return container != null ? container.getHandler() : null;
    }

    protected void paintItems(Item item, int absX, int absY, int left, int right, Graphics g) {
        Item[] items = ((Container) item).getChildren();
        // The clip is read once and handed to every cell, so each cell tests itself against the
        // same rectangle.
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        for (int i = 0; i < items.length; i++) {
            Item child = items[i];
            paintCell(child, i, absX + child.x, absY + child.y, left, right, cx, cy, cw, ch, g);
        }
    }

    protected void paintScrolled(Container c, Item[] items, int absX, int absY, int left, int right,
            int clipX, int clipY, int clipW, int clipH, Graphics g) {
        paintItems(c, absX, absY, left, right, g);
    }

    /**
     * Paints one child unless it lies wholly outside the clip.
     */
    protected void paintCell(Item child, int row, int x, int y, int left, int right, int clipX,
            int clipY, int clipW, int clipH, Graphics g) {
        // Only the vertical extent is tested. A skipped child still gets its absolute position, so
        // absX and absY stay current off screen.
        if (y > clipY + clipH || y + child.height < clipY) {
            child.absX = x;
            child.absY = y;
            return;
        }
        child.paint(x, y, left, right, g);
    }

    public void paintSection(Element elem, int x, int y, int w, int h, Graphics g) {
        elem.paint(x, y, w, h, g);
    }

    public void paintRow(Border border, int x, int y, int w, int h, Graphics g) {
        border.draw(x, y, w, h, g);
    }

    public void update(long now, DirtyRegion region) {
    }

    public void onResume() {
        if (restartPending) {
            restartPending = false;
        }
    }

    protected void onAttach(Style style) {
        if (style != null) {
            // One style value sets both spacing and lineSpacing.
            spacing = style.spacing;
            lineSpacing = style.spacing;
        }
    }

    public void load(DataInputStream in) throws IOException {
        // The order of these reads must match save exactly, since the stream carries no field
        // tags.
        focusable = in.readBoolean();
        contentWidth = in.readInt();
        contentHeight = in.readInt();
        alignment = in.readInt();
        spacing = in.readInt();
        lineSpacing = in.readInt();
        selected = in.readInt();
    }

    public void save(DataOutputStream out) throws IOException {
        out.writeBoolean(focusable);
        out.writeInt(contentWidth);
        out.writeInt(contentHeight);
        out.writeInt(alignment);
        out.writeInt(spacing);
        out.writeInt(lineSpacing);
        out.writeInt(selected);
    }
}
