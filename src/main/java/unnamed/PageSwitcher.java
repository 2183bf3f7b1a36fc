package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A form with one page of items per title, shown one at a time under a row of tabs (title and
 * optional icon). LEFT and RIGHT that the focused item does not take, or a tap on a tab, switch
 * pages: the switch listener is asked (accepts) first and told (apply) afterwards, so it can fill
 * the new page. A command paired with a parent command is offered in the parent's submenu. A
 * progress bar, when added, is shown under the tabs.
 */
public class PageSwitcher extends BaseForm {
    private final Container[] pages;
    private final String[] titles;
    private final Image[] icons;
    private int current;
    private PageSwitchListener switchListener;
    /** Pairs of (sub command, parent command). */
    private final Vector pairs = new Vector();
    private ProgressBar progress;
    private final Font tabFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public PageSwitcher(String title, String[] pageTitles, Image[] icons, Style style) {
        super(title, style, false);
        this.titles = pageTitles;
        this.icons = icons;
        pages = new Container[pageTitles.length];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = new Container(true, this.style);
            pages[i].owner = this;
        }
        items = pages[0];
    }

    public void setSwitchListener(PageSwitchListener listener) {
        switchListener = listener;
    }

    /**
     * Shows page; the listener may refuse. Selecting the page already shown does nothing.
     */
    public void selectPage(int page) {
        if (page == current || page < 0 || page >= pages.length) {
            return;
        }
        if (switchListener != null && !switchListener.accepts(current, page)) {
            return;
        }
        int from = current;
        current = page;
        boolean visible = items.shown;
        if (visible) {
            items.onHide();
        }
        items = pages[page];
        items.owner = this;
        if (visible) {
            items.onShow();
        }
        focusedContainer = items.getFocusedItem() != null ? items : null;
        if (switchListener != null) {
            switchListener.apply(from, page);
        }
        if (visible && items.getIndex() < 0) {
            items.focusFirst();
        }
        ScreenCanvas.repaintCanvas(this);
    }

    public int getItemCount(int page) {
        return pages[page].size();
    }

    /**
     * Number of items on the page shown.
     */
    public int getItemCount() {
        return items.size();
    }

    public void resetPage(int page) {
        pages[page].clear();
    }

    /**
     * Appends item to page.
     */
    public void insert(int page, Item item) {
        pages[page].addItem(item);
    }

    public void insertItem(int page, Item item, Style style) {
        item.setStyle(style);
        insert(page, item);
    }

    /**
     * Appends item to the page shown.
     */
    public void addItem(Item item) {
        items.addItem(item);
    }

    /**
     * Removes the item at index from page.
     */
    public void removeItem(int page, int index) {
        pages[page].remove(index);
    }

    /**
     * Removes item from page.
     */
    public void removeItem(int page, Item item) {
        pages[page].removeItem(item);
    }

    /**
     * Empties every page.
     */
    public void clear() {
        for (int i = 0; i < pages.length; i++) {
            pages[i].clear();
        }
    }

    /**
     * Focuses the item at index on the page shown.
     */
    public void selectItem(int index) {
        items.select(index);
    }

    /**
     * Offers command in the submenu of parent.
     */
    public void addCommandPair(Command command, Command parent) {
        pairs.addElement(command);
        pairs.addElement(parent);
    }

    public void addProgress(ProgressBar bar) {
        progress = bar;
        bar.owner = this;
        if (items.shown) {
            bar.onShow();
        }
        ScreenCanvas.repaintCanvas(this);
    }

    public void openMenu() {
        super.openMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem parent = (MenuItem) menu.getItemAt(i);
            for (int j = 0; j < pairs.size(); j += 2) {
                if (pairs.elementAt(j + 1) == parent.command) {
                    MenuItem sub = new MenuItem((Command) pairs.elementAt(j), parent, parent.style);
                    sub.selectable = true;
                    parent.addSubItem(sub);
                }
            }
        }
    }

    // ---- tabs and progress bar, between the title and the page

    private int tabHeight() {
        return tabFont.getHeight() + 4;
    }

    private int progressHeight() {
        if (progress == null) {
            return 0;
        }
        progress.layoutWidth(getWidth(), getWidth());
        return progress.height;
    }

    protected int getTitleHeight() {
        return super.getTitleHeight() + tabHeight() + progressHeight();
    }

    /**
     * Width of one tab; with too many pages for a row, one tab spans the width and shows the page
     * shown between arrows.
     */
    private int tabWidth() {
        int w = getWidth() / pages.length;
        return w < tabFont.stringWidth("wwww") ? getWidth() : w;
    }

    public void paint(Graphics g) {
        super.paint(g);
        int w = getWidth();
        int top = super.getTitleHeight();
        int th = tabHeight();
        int tw = tabWidth();
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.setFont(tabFont);
        boolean crowded = tw == w && pages.length > 1;
        for (int i = crowded ? current : 0; i < (crowded ? current + 1 : pages.length); i++) {
            int x = crowded ? 0 : i * tw;
            g.setClip(x, top, tw, th);
            g.setColor(i == current ? 0xffffff : 0xc0c8d8);
            g.fillRect(x, top, tw, th);
            g.setColor(0x204080);
            g.drawRect(x, top, tw - 1, th - 1);
            int tx = x + 2;
            if (icons != null && icons[i] != null) {
                g.drawImage(icons[i], tx, top + th / 2, Graphics.VCENTER | Graphics.LEFT);
                tx += icons[i].getWidth() + 2;
            }
            String t = titles[i] != null ? titles[i] : "";
            g.drawString(crowded ? "< " + t + " >" : t, tx, top + 2, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(cx, cy, cw, ch);
        if (progress != null) {
            g.setColor(0xffffff);
            g.fillRect(0, top + th, w, progress.height);
            progress.paint(0, top + th, 0, w, g);
            g.setClip(cx, cy, cw, ch);
        }
    }

    public void keyPressed(int key) {
        int action = 0;
        if (key != CommandMenu.leftSoftKey && key != CommandMenu.rightSoftKey) {
            try {
                action = getGameAction(key);
            } catch (IllegalArgumentException e) {
                action = 0;
            }
        }
        if (!isMenuOpen() && (action == Canvas.LEFT || action == Canvas.RIGHT)) {
            Item focused = items.getFocusedItem();
            if (focused == null || !focused.handleKeyPress(key, action)) {
                selectPage((current + (action == Canvas.LEFT ? pages.length - 1 : 1)) % pages.length);
            }
            ScreenCanvas.repaintCanvas(this);
            return;
        }
        super.keyPressed(key);
    }

    public void pointerPressed(int x, int y) {
        int top = super.getTitleHeight();
        if (!isMenuOpen() && y >= top && y < top + tabHeight()) {
            int tw = tabWidth();
            if (tw == getWidth()) {
                selectPage((current + (x < tw / 2 ? pages.length - 1 : 1)) % pages.length);
            } else {
                selectPage(Math.min(x / tw, pages.length - 1));
            }
            return;
        }
        super.pointerPressed(x, y);
    }

    public void showNotify() {
        super.showNotify();
        if (progress != null) {
            progress.onShow();
        }
    }

    public void hideNotify() {
        super.hideNotify();
        if (progress != null) {
            progress.onHide();
        }
    }

    public void onTick(long now, DirtyRegion region) {
        super.onTick(now, region);
        if (progress != null) {
            progress.onTick(now, region);
        }
    }

    /**
     * Tears down every page, not only the one shown.
     */
    public void dispose() {
        super.dispose();
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != items) {
                pages[i].dispose();
            }
        }
        if (progress != null) {
            progress.onHide();
        }
    }
}
