/*
 * Keeps an ordered list of child items and leaves their placement, painting and arrow-key focus
 * search to its Layout, while it tracks the focused index, a vertical scroll offset and the height
 * of the visible window. insert and remove run under BaseForm.LOCK, keep the focused index
 * pointing at the same child, and mark the layout invalid up through every ancestor.
 * layout(availHeight) reuses the widths saved by the last doLayout, then caps the height and
 * clamps the scroll. Input reaches the focused child first and falls back to a focus move,
 * scrolling or the superclass; show, hide, dismiss, dispose and ticks pass on to every child.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Item holding other items, placed by its Layout (WrapLayout unless set). It keeps one focused
 * child (selected, -1 none), moves it with the arrow keys and scrolls vertically so that it stays
 * in view. offsetX and offsetY record where a pop-up container was last drawn relative to its
 * owner, for pointer hit tests.
 */
public class Container extends Item {
    protected final Vector children = new Vector();
    protected Layout view;
    public boolean focusable;
    public boolean keyActive;
    public int offsetX, offsetY;
    /** Pixels moved by a scroll step; 0 means a third of the view height. */
    public int scrollStep;
    /** How far the content is scrolled up, in pixels (0 or more). */
    protected int scrollY;
    /** Height of the visible window, 0 when unbounded. */
    protected int viewHeight;
    /**
     * Index into children of the focused child, or -1; insert and remove shift it so that it keeps
     * pointing at the same item.
     */
    protected int selected = -1;
    private int columns = 1;
    /**
     * Saved by doLayout so that layout(availHeight) can lay out again with the same widths when it
     * finds the layout invalid.
     */
    private int lastFirstWidth, lastAvailWidth;

    public Container(boolean focusable) {
        this(focusable, null);
    }

    public Container(boolean focusable, Style style) {
        super(null, 0, focusable ? 1 : 0, style);
        this.focusable = focusable;
        setLayout(new WrapLayout());
    }

    public void setLayout(Layout layout) {
        view = layout;
        // The layout learns its owner before onAttach runs, so onAttach can already use the
        // container.
        view.container = this;
        view.onAttach(style);
        layoutValid = false;
    }

    public Layout getLayout() {
        return view;
    }

    // ---- children

    public int size() {
        return children.size();
    }

    public Item getItemAt(int i) {
        return (Item) children.elementAt(i);
    }

    public Item[] getChildren() {
        Item[] items = new Item[children.size()];
        children.copyInto(items);
        return items;
    }

    public void addItem(Item item) {
        insert(children.size(), item);
    }

    public void insert(int index, Item item) {
        // The same lock is held by other code that uses BaseForm.LOCK, so changes to the list do
        // not interleave with it.
        synchronized (BaseForm.LOCK) {
            item.parent = this;
            children.insertElementAt(item, index);
            // Inserting at or before the focused index moves the focus one place on; with selected
            // 2, an insert at 1 makes it 3, and an insert at 3 leaves it at 2.
            if (selected >= index && selected != -1) {
                selected++;
            }
            // A child gets onShow only when the container is already showing; otherwise the
            // container's own onShow will reach it later.
            if (shown) {
                item.onShow();
            }
            changed();
        }
    }

    public void remove(int index) {
        synchronized (BaseForm.LOCK) {
            Item item = (Item) children.elementAt(index);
            children.removeElementAt(index);
            // The highlight is cleared so the removed item does not keep looking focused if it is
            // added somewhere else.
            item.highlighted = false;
            if (shown) {
                item.onHide();
            }
            // Removing the focused child leaves no focus; removing one before it moves the index
            // back, so selected 3 with index 1 removed becomes 2.
            if (selected == index) {
                selected = -1;
            } else if (selected > index) {
                selected--;
            }
            changed();
        }
    }

    public void removeItem(Item item) {
        int i = children.indexOf(item);
        if (i >= 0) {
            remove(i);
        }
    }

    public void clear() {
        synchronized (BaseForm.LOCK) {
            // Removing from the end means the remaining indices never shift while the loop runs.
            while (children.size() > 0) {
                remove(children.size() - 1);
            }
            selected = -1;
            scrollY = 0;
            // The focus, the scroll position and the layout's copy of the focus are all reset, so
            // a refilled container starts at the top with nothing focused.
            view.selected = -1;
        }
    }

    private void changed() {
        // Every ancestor is marked invalid too, because a change in this container's size can
        // change the sizes of its ancestors.
        for (Item i = this; i != null; i = i.parent) {
            i.layoutValid = false;
        }
        requestRepaint();
    }

    public void setColumns(int columns) {
        // Values below 1 are raised to 1, so setColumns(0) gives one column.
        this.columns = columns < 1 ? 1 : columns;
        layoutValid = false;
    }

    public int getGap() {
        return view.spacing;
    }

    // ---- focus

    public int getIndex() {
        return selected;
    }

    public Item getFocusedItem() {
        return selected >= 0 && selected < children.size() ? getItemAt(selected) : null;
    }

    /**
     * Focuses the child at index, or none for -1, and scrolls it into view.
     */
    public void select(int index) {
        // The old child loses its highlight and is dismissed before focus moves.
        if (selected >= 0 && selected < children.size()) {
            Item old = getItemAt(selected);
            old.highlighted = false;
            old.dismiss();
        }
        // Any index out of range becomes -1, so select(size()) clears the focus.
        selected = index >= 0 && index < children.size() ? index : -1;
        // The layout keeps its own copy of the focused index, and findNext searches from it.
        view.selected = selected;
        if (selected >= 0) {
            Item item = getItemAt(selected);
            item.highlighted = true;
            reveal(item.y, item.height);
        }
        // The form is told of every focus change, including a change to -1.
        BaseForm form = getHandler();
        if (form != null) {
            form.focusChanged(this);
        }
        requestRepaint();
    }

    /**
     * Scrolls the nearest scrolling container so that the band top..top+h of this container's
     * content is in view.
     */
    void reveal(int top, int h) {
        // A container with no window of its own passes the band up in its parent's content
        // coordinates, adding its own position and content offset and subtracting its scroll.
        if (viewHeight <= 0) {
            if (parent instanceof Container) {
                ((Container) parent).reveal(y + contentY + top - scrollY, h);
            }
            return;
        }
        // Example: viewHeight 100 and contentY 10 give visible 90. With scrollY 0, a band at top
        // 80 and h 30 ends at 110, past 90, so scrollY becomes min(80, 20) = 20. A band at top 5
        // with scrollY 20 gives scrollY 5. The min keeps the top of a band in view when the band
        // is taller than the window.
        int visible = viewHeight - contentY;
        if (top - scrollY < 0) {
            scrollY = top;
        } else if (top + h - scrollY > visible) {
            scrollY = Math.min(top, top + h - visible);
        }
        clampScroll();
    }

    public int currentOffset() {
        return scrollY;
    }

    public void setScrollOffset(int offset) {
        scrollY = offset;
        clampScroll();
        requestRepaint();
    }

    /**
     * Scrolls the content down by delta pixels (up for a negative delta).
     */
    public void scroll(int delta) {
        scroll(delta, true);
    }

    /**
     * relative false makes -delta the new offset.
     */
    public void scroll(int delta, boolean relative) {
        // With relative true, a positive delta lowers scrollY and shows content nearer the top;
        // with relative false, scroll(-40, false) sets the offset to 40.
        setScrollOffset(relative ? scrollY - delta : -delta);
    }

    private void clampScroll() {
        // Example: contentY 10, content height 300, paddingBottom 5, borderWidth 1 and viewHeight
        // 100 give max 216. When the window is unbounded, max is 0. When the content is shorter
        // than the window, max is negative and the next check raises the offset to 0.
        int max = viewHeight > 0 ? contentY + view.contentHeight + paddingBottom + borderWidth - viewHeight : 0;
        if (scrollY > max) {
            scrollY = max;
        }
        if (scrollY < 0) {
            scrollY = 0;
        }
    }

    // ---- layout and paint

    protected void doLayout(int firstWidth, int availWidth) {
        lastFirstWidth = firstWidth;
        lastAvailWidth = availWidth;
        super.doLayout(firstWidth, availWidth);
    }

    protected void computeSize(int firstWidth, int availWidth) {
        view.container = this;
        // The layout is pointed back at this container before each pass, then the container takes
        // its content size from the layout.
        view.layoutItems(this, firstWidth, availWidth);
        contentWidth = view.contentWidth;
        contentHeight = view.contentHeight;
        if (view.focusPending) {
            view.focusPending = false;
        }
        // a container that is not focusable itself is reached for the sake of its selectable children
        if (!focusable) {
            // selectable becomes true as soon as any child is selectable.
            selectable = false;
            for (int i = 0; i < children.size(); i++) {
                selectable = selectable || getItemAt(i).selectable;
            }
        }
    }

    /**
     * Lays the children out within width and returns the resulting width.
     */
    public int measure(int firstWidth, int availWidth) {
        // The layout is marked invalid first, so the children are always measured again, even if
        // nothing has changed.
        layoutValid = false;
        return layoutWidth(firstWidth, availWidth);
    }

    /**
     * Limits the visible height to availHeight, scrolling what is below.
     */
    public void layout(int availHeight) {
        viewHeight = availHeight;
        if (!layoutValid) {
            doLayout(lastFirstWidth, lastAvailWidth);
        }
        // Only the height reported to the parent is capped; the content keeps its full height and
        // the rest is reached by scrolling.
        if (viewHeight > 0 && height > viewHeight) {
            height = viewHeight;
        }
        clampScroll();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    protected void paintContent(int x, int y, int left, int right, Graphics g) {
        // The clip is saved, narrowed to the window while the children paint, then restored so
        // later painting outside this container is not cut off.
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        if (viewHeight > 0) {
            g.clipRect(x, y, right - x + paddingRight, viewHeight - contentY);
        }
        // The children are drawn shifted up by scrollY, within the clip set above.
        view.paintScrolled(this, getChildren(), x, y - scrollY, left, right, g.getClipX(),
                g.getClipY(), g.getClipWidth(), g.getClipHeight(), g);
        g.setClip(cx, cy, cw, ch);
    }

    /**
     * Marks an area given relative to this container for repaint.
     */
    public void paintArea(DirtyRegion region, int x, int y, int w, int h) {
        // absX and absY turn the relative area into screen coordinates for the dirty region.
        region.invalidate(absX + x, absY + y, w, h);
    }

    // ---- input

    protected boolean handleKeyPress(int key, int action) {
        // The focused child sees the key first; the container acts only when the child does not
        // take it.
        Item focused = getFocusedItem();
        if (focused != null && focused.handleKeyPress(key, action)) {
            return true;
        }
        if (action == Canvas.UP || action == Canvas.DOWN || action == Canvas.LEFT
                || action == Canvas.RIGHT) {
            // The key counts as handled only when findNext returns an item and the focused index
            // really changed.
            int before = selected;
            view.selected = selected;
            Item next = view.findNext(key, action);
            if (next != null && selected != before) {
                return true;
            }
            // Nothing to focus that way: scroll.
            if (viewHeight > 0 && (action == Canvas.UP || action == Canvas.DOWN)) {
                int old = scrollY;
                // Example: viewHeight 90 gives a step of 30, while viewHeight 2 gives max(0, 1) =
                // 1. DOWN passes -step, which raises scrollY.
                int step = scrollStep > 0 ? scrollStep : Math.max(viewHeight / 3, 1);
                scroll(action == Canvas.DOWN ? -step : step);
                // The key is handled only if the offset moved, so at either end it goes on to the
                // parent.
                return scrollY != old;
            }
            return false;
        }
        return super.handleKeyPress(key, action);
    }

    protected boolean handleKeyRelease(int key, int action) {
        Item focused = getFocusedItem();
        if (focused != null && focused.handleKeyRelease(key, action)) {
            return true;
        }
        return super.handleKeyRelease(key, action);
    }

    protected boolean handleKeyRepeat(int key, int action) {
        Item focused = getFocusedItem();
        if (focused != null && focused.handleKeyRepeat(key, action)) {
            return true;
        }
        // After the focused child declines, a repeat is treated like a new press, so holding an
        // arrow key keeps moving the focus or scrolling.
        return handleKeyPress(key, action);
    }

    private Item childAt(int px, int py) {
        // The search runs from the last child back, so when children overlap the one drawn last
        // wins. The point is moved into child coordinates by taking off the content origin and the
        // child's position and adding scrollY.
        for (int i = children.size() - 1; i >= 0; i--) {
            Item c = getItemAt(i);
            if (c.visible && c.containsPoint(px - contentX - c.x, py - contentY - c.y + scrollY)) {
                return c;
            }
        }
        return null;
    }

    protected boolean handlePointerPress(int px, int py) {
        Item c = childAt(px, py);
        if (c == null) {
            return false;
        }
        int index = children.indexOf(c);
        // Pressing a selectable child focuses it, and the press is then passed on in child
        // coordinates; any hit on a child counts as handled.
        if (c.selectable && index != selected) {
            select(index);
        }
        c.handlePointerPress(px - contentX - c.x, py - contentY - c.y + scrollY);
        return true;
    }

    protected boolean handlePointerRelease(int px, int py) {
        Item c = getFocusedItem();
        // A release goes only to the focused child, and only while the pointer is still over it.
        if (c != null && c == childAt(px, py)) {
            return c.handlePointerRelease(px - contentX - c.x, py - contentY - c.y + scrollY);
        }
        return false;
    }

    protected boolean handlePointerDrag(int px, int py) {
        Item c = getFocusedItem();
        // A drag goes to the focused child wherever the pointer now is.
        return c != null && c.handlePointerDrag(px - contentX - c.x, py - contentY - c.y + scrollY);
    }

    /**
     * Gives a command to the handlers of the focused items first; true when one took it.
     */
    public boolean handleCommand(Command c) {
        Item focused = getFocusedItem();
        // A nested focused container may take the command first; otherwise the focused item fires
        // it only if the command was added to it.
        if (focused instanceof Container && ((Container) focused).handleCommand(c)) {
            return true;
        }
        if (focused != null && focused.getCommands() != null && focused.getCommands().contains(c)) {
            return focused.fireCommand(c);
        }
        return false;
    }

    /**
     * Prepares the container for use as a pop-up menu: focus on the first selectable item.
     */
    public void openMenu() {
        // The container is marked as shown without calling onShow, so its children get no onShow
        // here.
        shown = true;
        focusFirst();
    }

    /**
     * Focuses the first selectable child, if any.
     */
    public void focusFirst() {
        for (int i = 0; i < children.size(); i++) {
            // A child with a nonzero focusMode also counts, even when it is not selectable.
            if (getItemAt(i).selectable || getItemAt(i).focusMode != 0) {
                select(i);
                return;
            }
        }
    }

    protected void dismiss() {
        super.dismiss();
        for (int i = 0; i < children.size(); i++) {
            getItemAt(i).dismiss();
        }
    }

    protected void onShow() {
        super.onShow();
        // The layout resumes before the children are shown.
        view.onResume();
        for (int i = 0; i < children.size(); i++) {
            getItemAt(i).onShow();
        }
    }

    protected void onHide() {
        super.onHide();
        for (int i = 0; i < children.size(); i++) {
            getItemAt(i).onHide();
        }
    }

    public void dispose() {
        super.dispose();
        for (int i = 0; i < children.size(); i++) {
            getItemAt(i).dispose();
        }
    }

    public void onTick(long now, DirtyRegion region) {
        super.onTick(now, region);
        // The layout is updated for the tick before the children, and every child gets the same
        // time and dirty region.
        view.update(now, region);
        for (int i = 0; i < children.size(); i++) {
            getItemAt(i).onTick(now, region);
        }
    }
}
