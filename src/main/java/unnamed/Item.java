package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base of every widget painted on a form. x and y place the item inside its parent (set by the
 * parent's Layout), width and height are its outer size; the content area sits inside the padding
 * and border and below the label. layout holds MIDP Item.LAYOUT_* flags. focusMode 3 marks an item
 * that takes keys; any other non-zero mode still makes it focusable.
 */
public abstract class Item {
    public int x, y, width, height;
    public int contentX, contentY, contentWidth, contentHeight;
    public int preferredWidth, preferredHeight;
    public boolean useFullWidth;
    public int labelGap = 2;
    public int padding, paddingLeft, paddingRight, paddingTop, paddingBottom, borderWidth;
    public int layout;
    public boolean aligned, centered, rightAligned;
    /** attached: laid out at least once, so its size and buffers exist. */
    public boolean selectable, highlighted, visible = true, marked, shown, attached;
    public int focusMode;
    public boolean layoutValid;
    public String label;
    public Style style;
    public Item parent;
    public BaseForm owner;
    /** Absolute screen position of the last paint. */
    protected int absX, absY;
    private Vector commands;
    protected Command defaultCommand;
    protected CommandHandler commandHandler;
    protected ChangeListener changeListener;
    private Hashtable properties;
    private int labelHeight;
    private String[] labelLines;

    public Item() {
        this(null, 0, 0, null);
    }

    public Item(Style style) {
        this(null, 0, 0, style);
    }

    /**
     * A null style takes Styles.defaultStyle, so subclasses may always read their style.
     */
    public Item(String label, int layout, int focusMode, Style style) {
        this.label = label;
        this.focusMode = focusMode;
        this.selectable = focusMode != 0;
        setFlags(layout);
        setStyle(style != null ? style : Styles.defaultStyle);
    }

    public int getX() {
        return absX;
    }

    public int getY() {
        return absY;
    }

    public Item getParent() {
        return parent;
    }

    public void setParent(Item parent) {
        this.parent = parent;
    }

    /**
     * The layout flags. Without LAYOUT_2 (0x2000) an item follows the MIDP 1.0 rule and ends its
     * row (NEWLINE_AFTER, 0x200).
     */
    public int getFlags() {
        return (layout & 0x2000) == 0 ? layout | 0x200 : layout;
    }

    public void setFlags(int flags) {
        layout = flags;
        int h = flags & 3;
        aligned = h != 0;
        centered = h == 3;
        rightAligned = h == 2;
        layoutValid = false;
    }

    public String getLabel() {
        return label;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        if (style == null) {
            return;
        }
        this.style = style;
        applyStyle(style);
        layoutValid = false;
    }

    /**
     * Takes padding and border width from the style; subclasses read their own values.
     */
    public void applyStyle(Style style) {
        padding = style.padding;
        paddingLeft = paddingRight = paddingTop = paddingBottom = style.padding;
        borderWidth = style.border != null ? Math.max(1, style.border.thickness) : 0;
    }

    // ---- layout

    public int layoutWidth(int firstWidth, int availWidth) {
        if (!layoutValid) {
            doLayout(firstWidth, availWidth);
        }
        return width;
    }

    public int layoutHeight(int firstWidth, int availWidth) {
        if (!layoutValid) {
            doLayout(firstWidth, availWidth);
        }
        return height;
    }

    /**
     * Measures the label, then the content through computeSize. A subclass that sets width and
     * height directly (and no content size) is taken as it is.
     */
    protected void doLayout(int firstWidth, int availWidth) {
        int insetX = paddingLeft + paddingRight + 2 * borderWidth;
        int insetY = paddingTop + paddingBottom + 2 * borderWidth;
        labelHeight = 0;
        int labelWidth = 0;
        Font lf = labelFont();
        if (label != null) {
            labelLines = TextUtils.wrap(label, lf, Math.max(availWidth - insetX, 1), Math.max(availWidth - insetX, 1));
            for (int i = 0; i < labelLines.length; i++) {
                labelWidth = Math.max(labelWidth, lf.stringWidth(labelLines[i]));
            }
            labelHeight = labelLines.length * lf.getHeight() + labelGap;
        }
        width = height = 0;
        contentWidth = contentHeight = 0;
        int w = (useFullWidth ? availWidth : firstWidth) - insetX;
        computeSize(w < 1 ? 1 : w, availWidth - insetX < 1 ? 1 : availWidth - insetX);
        // a mode set by the subclass (e.g. an image wider than the screen) makes it focusable
        if (focusMode != 0) {
            selectable = true;
        }
        if (contentWidth == 0 && contentHeight == 0 && (width != 0 || height != 0)) {
            contentWidth = width;
            contentHeight = height;
        }
        contentX = paddingLeft + borderWidth;
        contentY = paddingTop + borderWidth + labelHeight;
        width = Math.max(contentWidth, labelWidth) + insetX;
        height = contentHeight + labelHeight + insetY;
        if (useFullWidth || (layout & 0x800) != 0) {
            width = Math.max(width, availWidth);
        }
        if (preferredHeight > height) {
            height = preferredHeight;
        }
        itemWidthLimit(availWidth);
        layoutValid = true;
        attached = true;
    }

    private void itemWidthLimit(int availWidth) {
        if (width > availWidth && availWidth > 0) {
            width = availWidth;
        }
    }

    protected Font labelFont() {
        return style != null && style.font != null ? style.font : Font.getDefaultFont();
    }

    /**
     * Sets contentWidth and contentHeight for the given widths.
     */
    protected void computeSize(int firstWidth, int availWidth) {
    }

    public void resetLayout() {
        for (Item i = this; i != null; i = i.parent) {
            i.layoutValid = false;
        }
        requestRepaint();
    }

    public void adjustSize(int firstWidth, int availWidth) {
        layoutValid = false;
        doLayout(firstWidth, availWidth);
    }

    protected void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getBaseHeight() {
        return height;
    }

    // ---- painting

    /**
     * Paints at (x, y); left and right bound the horizontal space of the row.
     */
    public void paint(int x, int y, int left, int right, Graphics g) {
        absX = x;
        absY = y;
        if (!visible) {
            return;
        }
        if (highlighted || marked) {
            g.setColor(style.focusColor);
            g.fillRect(x, y, width, height);
        } else if (style.background != null) {
            style.background.paint(x, y, width, height, g);
        }
        if (style.border != null) {
            style.border.draw(x, y, width, height, g);
        }
        if (label != null && labelLines != null) {
            Font lf = labelFont();
            g.setFont(lf);
            g.setColor(style.color);
            for (int i = 0; i < labelLines.length; i++) {
                g.drawString(labelLines[i], x + contentX, y + paddingTop + borderWidth + i * lf.getHeight(),
                        Graphics.TOP | Graphics.LEFT);
            }
        }
        int cx = x + contentX;
        int r = Math.min(right, x + width) - paddingRight - borderWidth;
        if (!aligned || (layout & 3) == 1) {
            paintContent(cx, y + contentY, cx, r, g);
        } else {
            int free = r - cx - contentWidth;
            paintContent(cx + (centered ? free / 2 : free), y + contentY, cx, r, g);
        }
    }

    /**
     * Marks this item's area, or part of it, for repaint.
     */
    public void invalidate(DirtyRegion region, int x, int y, int w, int h) {
        region.invalidate(absX + x, absY + y, w, h);
    }

    protected void paintContent(int x, int y, int left, int right, Graphics g) {
    }

    public void requestRepaint() {
        if (owner != null || parent != null) {
            BaseForm form = getHandler();
            if (form != null) {
                ScreenCanvas.repaintCanvas(form);
            }
        }
    }

    // ---- input; x and y of pointer events are relative to the item

    public boolean containsPoint(int x, int y) {
        return x >= 0 && y >= 0 && x < width && y < height;
    }

    public boolean isPointInside(int x, int y, Item item) {
        int ox = item.x, oy = item.y;
        if (item instanceof Container) {
            ox = ((Container) item).offsetX;
            oy = ((Container) item).offsetY;
        }
        return item.containsPoint(x - ox, y - oy);
    }

    /**
     * FIRE on an item with a default command fires it on release.
     */
    protected boolean handleKeyPress(int key, int action) {
        return defaultCommand != null && isSelectKey(key, action);
    }

    protected boolean handleKeyRelease(int key, int action) {
        if (defaultCommand != null && isSelectKey(key, action)) {
            fireCommand(defaultCommand);
            return true;
        }
        return false;
    }

    protected boolean handleKeyRepeat(int key, int action) {
        return handleKeyPress(key, action);
    }

    private boolean isSelectKey(int key, int action) {
        BaseForm form = getHandler();
        return form != null ? form.matchesKey(key, action) : action == Canvas.FIRE;
    }

    protected boolean handlePointerPress(int x, int y) {
        return defaultCommand != null && containsPoint(x, y);
    }

    protected boolean handlePointerRelease(int x, int y) {
        if (defaultCommand != null && containsPoint(x, y)) {
            fireCommand(defaultCommand);
            return true;
        }
        return false;
    }

    protected boolean handlePointerDrag(int x, int y) {
        return false;
    }

    // ---- lifecycle and animation

    protected void onShow() {
        shown = true;
    }

    protected void onHide() {
        shown = false;
    }

    public void dispose() {
        UpdateThread.removeTask(this);
    }

    /**
     * Returns true when the item changed and must be repainted.
     */
    public boolean animate() {
        return false;
    }

    public void onTick(long now, DirtyRegion region) {
        if (animate()) {
            invalidate(region, 0, 0, width, height);
        }
    }

    /**
     * Marks the item pressed; collapse undoes it.
     */
    public boolean activate() {
        marked = true;
        requestRepaint();
        return true;
    }

    public void collapse() {
        marked = false;
        requestRepaint();
    }

    protected void dismiss() {
        highlighted = false;
        marked = false;
    }

    /**
     * Called when the user changed the item's value: its own listener, else the form's.
     */
    public void notifyChanged() {
        layoutValid = false;
        if (changeListener != null) {
            changeListener.onItemChanged(this);
        } else {
            BaseForm form = getHandler();
            if (form != null) {
                form.notifyChanged(this);
            }
        }
        requestRepaint();
    }

    // ---- commands

    public void addCommand(Command c) {
        if (commands == null) {
            commands = new Vector();
        }
        if (!commands.contains(c)) {
            commands.addElement(c);
        }
    }

    public void removeCommand(Command c) {
        if (commands != null) {
            commands.removeElement(c);
        }
        if (c == defaultCommand) {
            defaultCommand = null;
        }
    }

    public Vector getCommands() {
        return commands;
    }

    /**
     * The command FIRE or a tap sends; it is also listed in the form menu while the item has focus.
     */
    public void setDefaultCommand(Command c) {
        defaultCommand = c;
        if (c != null) {
            addCommand(c);
            if (focusMode == 0) {
                focusMode = 1;
            }
            selectable = true;
        }
    }

    public void setCommandHandler(CommandHandler handler) {
        commandHandler = handler;
    }

    public void setChangeListener(ChangeListener listener) {
        changeListener = listener;
    }

    /**
     * Sends c to this item's CommandHandler, or to the nearest ancestor's.
     */
    public boolean fireCommand(Command c) {
        for (Item i = this; i != null; i = i.parent) {
            if (i.commandHandler != null) {
                i.commandHandler.onCommand(c, this);
                return true;
            }
        }
        BaseForm form = getHandler();
        return form != null && form.dispatchCommand(c);
    }

    /**
     * The form this item is on, found through its parents.
     */
    public BaseForm getHandler() {
        for (Item i = this; i != null; i = i.parent) {
            if (i.owner != null) {
                return i.owner;
            }
        }
        return null;
    }

    // ---- property map

    public Object getProperty(Object key) {
        return properties == null ? null : properties.get(key);
    }

    public void setProperty(Object key, Object value) {
        if (properties == null) {
            properties = new Hashtable();
        }
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }
}
