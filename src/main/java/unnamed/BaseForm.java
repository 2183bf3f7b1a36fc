package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A screen of items. It is never the Display's current Displayable: ScreenCanvas swaps it into the
 * shared canvas and forwards paint, keys, pointer, visibility and size. So the form reports the
 * shared canvas size, keeps its own commands and paints its own title, soft-key bar and command
 * menu. The left soft key runs the only command or opens the menu (a Container of MenuItems); the
 * right soft key runs the back-like command (BACK, CANCEL, STOP or EXIT). A chosen command goes to
 * the focused item's CommandHandler when the item holds it, else to the form's CommandListener.
 * Painting, input, animation ticks and changes of containers hold LOCK, since the event thread,
 * the animation thread and loader threads reach the items at once.
 */
public class BaseForm extends Canvas implements CanvasEventListener {
    /** Held while items are painted, laid out, given input or changed. */
    static final Object LOCK = new Object();
    private static final int[] NEGATIVE_TYPES = { Command.BACK, Command.CANCEL, Command.STOP, Command.EXIT };
    /** The root container; null for forms that paint themselves. */
    public Container items;
    /** The container that holds the focused item, null when nothing has focus. */
    public Container focusedContainer;
    protected Style style;
    private String title;
    private final Vector commands = new Vector();
    private CommandListener listener;
    private ChangeListener changeListener;
    /** The open command menu, or null. */
    protected Container menu;
    private int menuX, menuY, menuWidth;
    private int lastDragY = -1;
    private boolean pointerDragged;
    /** A key whose press opened or closed the menu; its release is ignored. */
    private int swallowRelease;
    private final Font barFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private static final Element BAR = new GradientPaint(0x3058a8, 0x183070, 0x2850a0, 0x102868);

    public BaseForm(String title, Style style, boolean createContainer) {
        this.title = title;
        this.style = style != null ? style : Styles.defaultStyle;
        if (createContainer) {
            items = new Container(true, this.style);
            items.owner = this;
        }
    }

    public BaseForm() {
        this(null, null, true);
    }

    public BaseForm(String title, boolean createContainer, Style style) {
        this(title, style, createContainer);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        ScreenCanvas.repaintCanvas(this);
    }

    public Style getStyle() {
        return style;
    }

    // ---- size: the shared canvas's

    public int getWidth() {
        int w = ScreenCanvas.getScreenWidth();
        return w > 0 ? w : super.getWidth();
    }

    public int getHeight() {
        int h = ScreenCanvas.getScreenHeight();
        return h > 0 ? h : super.getHeight();
    }

    protected int getTitleHeight() {
        return title != null ? barFont.getHeight() + 4 : 0;
    }

    protected int getBarHeight() {
        return menu != null || getMenuCommands().size() > 0 ? barFont.getHeight() + 4 : 0;
    }

    /**
     * Height of the area between the title and the soft-key bar.
     */
    public int getViewHeight() {
        return getHeight() - getTitleHeight() - getBarHeight();
    }

    // ---- commands

    public void addCommand(Command c) {
        if (c != null && !commands.contains(c)) {
            commands.addElement(c);
            ScreenCanvas.repaintCanvas(this);
        }
    }

    public void removeCommand(Command c) {
        commands.removeElement(c);
        ScreenCanvas.repaintCanvas(this);
    }

    public void setCommandListener(CommandListener l) {
        listener = l;
    }

    public CommandListener getCommandListener() {
        return listener;
    }

    public void setChangeListener(ChangeListener l) {
        changeListener = l;
    }

    void notifyChanged(Item item) {
        if (changeListener != null) {
            changeListener.onItemChanged(item);
        }
    }

    /**
     * For a choice list that is not IMPLICIT: its command joins the menu while it has focus.
     */
    public void registerChoice(Command c, Item item) {
        if (c != null) {
            item.addCommand(c);
        }
    }

    public void removeItem(Item item) {
        if (items != null && item != items) {
            items.removeItem(item);
        }
    }

    /**
     * The form's commands followed by those of the focused items, outermost first.
     */
    protected Vector getMenuCommands() {
        Vector all = new Vector();
        for (int i = 0; i < commands.size(); i++) {
            all.addElement(commands.elementAt(i));
        }
        Container c = items;
        while (c != null) {
            Item f = c.getFocusedItem();
            if (f == null) {
                break;
            }
            Vector v = f.getCommands();
            for (int i = 0; v != null && i < v.size(); i++) {
                if (!all.contains(v.elementAt(i))) {
                    all.addElement(v.elementAt(i));
                }
            }
            c = f instanceof Container ? (Container) f : null;
        }
        return all;
    }

    private Command getBackCommand(Vector all) {
        Command best = null;
        for (int t = 0; t < NEGATIVE_TYPES.length && best == null; t++) {
            for (int i = 0; i < all.size(); i++) {
                Command c = (Command) all.elementAt(i);
                if (c.getCommandType() == NEGATIVE_TYPES[t]
                        && (best == null || c.getPriority() < best.getPriority())) {
                    best = c;
                }
            }
        }
        return best;
    }

    private Vector getLeftCommands(Vector all) {
        Command back = getBackCommand(all);
        if (back != null && all.size() > 1) {
            all.removeElement(back);
        }
        return all;
    }

    /**
     * True for the key that selects: FIRE, or the left soft key while the menu is open.
     */
    public boolean matchesKey(int key, int action) {
        return action == Canvas.FIRE || (menu != null && key == CommandMenu.leftSoftKey);
    }

    /**
     * Runs a chosen command: closes the menu, then gives it to the focused items' handlers or the
     * listener.
     */
    public boolean dispatchCommand(Command c) {
        closeMenu();
        if (items != null && items.handleCommand(c)) {
            return true;
        }
        return deliver(c);
    }

    boolean deliver(Command c) {
        if (listener != null) {
            listener.commandAction(c, this);
            return true;
        }
        return false;
    }

    public void openMenu() {
        Vector left = getLeftCommands(getMenuCommands());
        if (left.size() == 0) {
            return;
        }
        if (left.size() == 1) {
            dispatchCommand((Command) left.elementAt(0));
            return;
        }
        Style ms = Resources.menuItemStyle;
        menu = new Container(true, Styles.bordered(Styles.make(ms.font, ms.color, 1)));
        menu.style.background = new ColorFill(new ColorValue(0xffffff));
        menu.getLayout().spacing = 0;
        menu.owner = this;
        for (int i = 0; i < left.size(); i++) {
            MenuItem mi = new MenuItem((Command) left.elementAt(i), menu, ms);
            mi.useFullWidth = true;
            menu.addItem(mi);
        }
        // the rows take the menu's width: the widest label, at least half the screen
        int natural = 0;
        for (int i = 0; i < left.size(); i++) {
            natural = Math.max(natural, ms.font.stringWidth(((Command) left.elementAt(i)).getLabel()));
        }
        menuWidth = Math.min(Math.max(natural + 12, getWidth() / 2), getWidth() * 3 / 4);
        menu.measure(menuWidth, menuWidth);
        menu.openMenu();
        ScreenCanvas.repaintCanvas(this);
    }

    public void closeMenu() {
        if (menu != null) {
            menu.dismiss();
            menu = null;
            ScreenCanvas.repaintCanvas(this);
        }
    }

    public boolean isMenuOpen() {
        return menu != null;
    }

    void focusChanged(Container c) {
        Item i = c;
        while (i != null && i != items) {
            i = i.parent;
        }
        // only the form's items count, not the command menu
        if (i != null) {
            focusedContainer = c.getFocusedItem() != null ? c : null;
        }
        ScreenCanvas.repaintCanvas(this);
    }

    // ---- painting

    public void paint(Graphics g) {
        synchronized (LOCK) {
            int w = getWidth(), h = getHeight();
            int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
            int top = getTitleHeight();
            int viewH = getViewHeight();
            if (style.background != null) {
                style.background.paint(0, 0, w, h, g);
            } else {
                g.setColor(0xffffff);
                g.fillRect(0, 0, w, h);
            }
            paintImage(g);
            if (items != null) {
                items.owner = this;
                items.layoutWidth(w, w);
                items.layout(viewH);
                g.clipRect(0, top, w, viewH);
                items.paint(0, top, 0, w, g);
                g.setClip(cx, cy, cw, ch);
            }
            if (title != null) {
                paintBarBackground(g, 0, top, w);
                g.setColor(0xffffff);
                g.setFont(barFont);
                g.drawString(title, w / 2, 2, Graphics.TOP | Graphics.HCENTER);
            }
            paintBar(g, w, h);
            if (menu != null) {
                int mw = menu.measure(menuWidth, menuWidth);
                menu.layout(h - top - getBarHeight());
                menuX = 0;
                menuY = h - getBarHeight() - menu.height;
                menu.offsetX = menuX;
                menu.offsetY = menuY;
                g.setClip(0, 0, w, h);
                // the focused row is painted last and unclipped, so that its open submenu lies on top
                Item f = menu.getFocusedItem();
                if (f != null) {
                    f.visible = false;
                }
                menu.paint(menuX, menuY, menuX, menuX + mw, g);
                if (f != null) {
                    f.visible = true;
                    f.paint(f.absX, f.absY, f.absX, f.absX + f.width, g);
                }
                g.setClip(cx, cy, cw, ch);
            }
            g.setClip(cx, cy, cw, ch);
        }
    }

    private void paintBar(Graphics g, int w, int h) {
        int bh = getBarHeight();
        if (bh == 0) {
            return;
        }
        String left, right;
        if (menu != null) {
            left = "Select";
            right = "Cancel";
        } else {
            Vector all = getMenuCommands();
            Command back = all.size() > 1 ? getBackCommand(all) : null;
            right = back != null ? back.getLabel() : null;
            Vector l = getLeftCommands(all);
            left = l.size() == 1 ? ((Command) l.elementAt(0)).getLabel() : l.size() > 1 ? "Menu" : null;
        }
        paintBarBackground(g, h - bh, bh, w);
        g.setColor(0xffffff);
        g.setFont(barFont);
        if (left != null) {
            g.drawString(left, 2, h - bh + 2, Graphics.TOP | Graphics.LEFT);
        }
        if (right != null) {
            g.drawString(right, w - 2, h - bh + 2, Graphics.TOP | Graphics.RIGHT);
        }
    }

    private static void paintBarBackground(Graphics g, int y, int h, int w) {
        // the gradient leaves an odd last row unpainted
        g.setColor(0x102868);
        g.fillRect(0, y, w, h);
        BAR.paint(0, y, w, h, g);
    }

    /**
     * Paints behind the items; forms that show an image override it.
     */
    protected void paintImage(Graphics g) {
    }

    // ---- keys and pointer (from ScreenCanvas)

    private int actionOf(int key) {
        if (key == CommandMenu.leftSoftKey || key == CommandMenu.rightSoftKey
                || key == CommandMenu.clearKey || key == CommandMenu.backKey) {
            return 0;
        }
        try {
            return getGameAction(key);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public void keyPressed(int key) {
        synchronized (LOCK) {
            CommandMenu.initKeyCodes(key);
            int action = actionOf(key);
            swallowRelease = key == CommandMenu.leftSoftKey && menu == null ? key : 0;
            if (menu != null) {
                if (key == CommandMenu.rightSoftKey || key == CommandMenu.clearKey
                        || key == CommandMenu.backKey) {
                    closeMenu();
                } else if (key == CommandMenu.leftSoftKey) {
                    menu.handleKeyPress(key, Canvas.FIRE);
                } else {
                    menu.handleKeyPress(key, action);
                    ScreenCanvas.repaintCanvas(this);
                }
                return;
            }
            if (key == CommandMenu.leftSoftKey) {
                openMenu();
                return;
            }
            if (key == CommandMenu.rightSoftKey || key == CommandMenu.backKey) {
                Vector all = getMenuCommands();
                Command back = getBackCommand(all);
                if (back != null) {
                    dispatchCommand(back);
                }
                return;
            }
            if (items != null && items.handleKeyPress(key, action)) {
                ScreenCanvas.repaintCanvas(this);
            }
        }
    }

    public void keyRepeated(int key) {
        synchronized (LOCK) {
            int action = actionOf(key);
            if (menu != null) {
                menu.handleKeyRepeat(key, action);
            } else if (items != null) {
                items.handleKeyRepeat(key, action);
            }
            ScreenCanvas.repaintCanvas(this);
        }
    }

    public void keyReleased(int key) {
        synchronized (LOCK) {
            int action = actionOf(key);
            if (key == swallowRelease) {
                swallowRelease = 0;
                return;
            }
            if (menu != null) {
                menu.handleKeyRelease(key, key == CommandMenu.leftSoftKey ? Canvas.FIRE : action);
            } else if (items != null && key != CommandMenu.leftSoftKey && key != CommandMenu.rightSoftKey) {
                items.handleKeyRelease(key, action);
            }
            ScreenCanvas.repaintCanvas(this);
        }
    }

    public void pointerPressed(int x, int y) {
        synchronized (LOCK) {
            lastDragY = y;
            pointerDragged = false;
            int h = getHeight();
            int bh = getBarHeight();
            if (menu != null) {
                Item f = menu.getFocusedItem();
                if (f instanceof MenuItem && ((MenuItem) f).open) {
                    // presses in (or outside) an open submenu are its own
                    f.handlePointerPress(x - f.absX, y - f.absY);
                } else if (menu.containsPoint(x - menuX, y - menuY)) {
                    menu.handlePointerPress(x - menuX, y - menuY);
                } else if (y < h - bh || x >= getWidth() / 2) {
                    // outside the menu, or on "Cancel"
                    closeMenu();
                    lastDragY = -1;
                }
                ScreenCanvas.repaintCanvas(this);
                return;
            }
            if (bh > 0 && y >= h - bh) {
                keyPressed(x < getWidth() / 2 ? CommandMenu.leftSoftKey : CommandMenu.rightSoftKey);
                lastDragY = -1;
                return;
            }
            if (items != null) {
                items.handlePointerPress(x, y - getTitleHeight());
                ScreenCanvas.repaintCanvas(this);
            }
        }
    }

    public void pointerReleased(int x, int y) {
        synchronized (LOCK) {
            if (lastDragY == -1) {
                return;
            }
            lastDragY = -1;
            if (menu != null) {
                Item f = menu.getFocusedItem();
                if (!(f instanceof MenuItem)) {
                    return;
                }
                MenuItem mi = (MenuItem) f;
                boolean select = y >= getHeight() - getBarHeight() && x < getWidth() / 2;
                if (mi.open) {
                    Item sf = mi.subMenu.getFocusedItem();
                    if (sf instanceof MenuItem && (select || sf.containsPoint(x - sf.absX, y - sf.absY))) {
                        dispatchCommand(((MenuItem) sf).command);
                    }
                } else if (select || menu.containsPoint(x - menuX, y - menuY)) {
                    if (mi.expanded) {
                        mi.setOpen(true);
                    } else {
                        dispatchCommand(mi.command);
                    }
                }
                ScreenCanvas.repaintCanvas(this);
                return;
            }
            if (items != null && !pointerDragged) {
                items.handlePointerRelease(x, y - getTitleHeight());
            }
            ScreenCanvas.repaintCanvas(this);
        }
    }

    public void pointerDragged(int x, int y) {
        synchronized (LOCK) {
            if (lastDragY == -1) {
                return;
            }
            if (menu != null) {
                menu.handlePointerDrag(x - menuX, y - menuY);
            } else if (items != null && !items.handlePointerDrag(x, y - getTitleHeight())) {
                int dy = y - lastDragY;
                if (dy != 0) {
                    pointerDragged = true;
                    items.scroll(dy);
                }
            }
            lastDragY = y;
            ScreenCanvas.repaintCanvas(this);
        }
    }

    public void showNotify() {
        if (items != null) {
            items.owner = this;
            items.onShow();
            if (items.getIndex() < 0) {
                items.layoutWidth(getWidth(), getWidth());
                items.focusFirst();
            }
        }
        UpdateThread.ensureRunning();
    }

    public void hideNotify() {
        closeMenu();
        if (items != null) {
            items.onHide();
        }
    }

    public void sizeChanged(int w, int h) {
        if (items != null) {
            invalidate(items);
        }
        ScreenCanvas.repaintCanvas(this);
    }

    /**
     * Makes the item and everything in it lay out again, for a new screen size.
     */
    private static void invalidate(Item item) {
        item.layoutValid = false;
        if (item instanceof Container) {
            Container c = (Container) item;
            for (int i = 0; i < c.size(); i++) {
                invalidate(c.getItemAt(i));
            }
        }
    }

    /**
     * Animation tick from UpdateThread; now is System.currentTimeMillis().
     */
    public void onTick(long now, DirtyRegion region) {
        synchronized (LOCK) {
            if (items != null) {
                items.onTick(now, region);
            }
        }
    }

    /**
     * Tears the form down: its items stop animating and let go of their resources.
     */
    public void dispose() {
        closeMenu();
        if (items != null) {
            items.onHide();
            items.dispose();
        }
    }
}
