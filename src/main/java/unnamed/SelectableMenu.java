package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A choice group: a Container of ChoiceElements of one MIDP Choice type (1 EXCLUSIVE, 2 MULTIPLE,
 * 3 IMPLICIT, 4 POPUP). EXCLUSIVE, POPUP and IMPLICIT keep exactly one element selected once there
 * are elements; MULTIPLE keeps a mark per element. FIRE or a tap on an element selects it (toggles
 * it in MULTIPLE) and tells the change listener. In an IMPLICIT menu with keepSelection the
 * selection follows the focus, and FIRE sends the select command (the default command) to the
 * form's listener. A POPUP menu shows only its selected element until FIRE or a tap opens the
 * list; choosing an element closes it again. With fitContent the menu takes the full width.
 */
public class SelectableMenu extends Container {
    public boolean keepSelection;
    public boolean fitContent;
    private final int type;
    /** A POPUP menu shows all its elements only while open. */
    private boolean open;

    public SelectableMenu(String label, int type, Style style) {
        this(label, type, null, style, true);
    }

    public SelectableMenu(String label, int type, ChoiceElement[] elements, Style style, boolean focusable) {
        super(focusable, style);
        this.label = label;
        this.type = type;
        for (int i = 0; elements != null && i < elements.length; i++) {
            addItem(elements[i]);
        }
    }

    public static ChoiceElement[] createChoices(String[] texts, Image[] icons, int type, Style style) {
        ChoiceElement[] elements = new ChoiceElement[texts.length];
        for (int i = 0; i < texts.length; i++) {
            elements[i] = new ChoiceElement(texts[i], icons != null && i < icons.length ? icons[i] : null, type, style);
        }
        return elements;
    }

    /**
     * Appends a new element of this menu's type and returns its index.
     */
    public int append(String text, Image image, Style style) {
        addItem(new ChoiceElement(text, image, type, style));
        return size() - 1;
    }

    /**
     * The first element of a single-choice menu is selected when it arrives.
     */
    public void insert(int index, Item item) {
        super.insert(index, item);
        if (type != Choice.MULTIPLE && getSelectedIndex() < 0) {
            ((ChoiceElement) item).selected = true;
        }
    }

    public void remove(int index) {
        boolean wasSelected = isItemMarked(index);
        super.remove(index);
        if (type != Choice.MULTIPLE && wasSelected && size() > 0) {
            element(0).selected = true;
        }
    }

    /**
     * Replaces the element at index; it takes over the old one's selection.
     */
    public void setItem(int index, ChoiceElement element) {
        boolean sel = isItemMarked(index);
        super.remove(index);
        super.insert(index, element);
        element.selected = sel;
    }

    private ChoiceElement element(int index) {
        return (ChoiceElement) getItemAt(index);
    }

    /**
     * The selected element of a single-choice menu, -1 for MULTIPLE or when empty.
     */
    public int getSelectedIndex() {
        if (type == Choice.MULTIPLE) {
            return -1;
        }
        for (int i = 0; i < size(); i++) {
            if (element(i).selected) {
                return i;
            }
        }
        return -1;
    }

    public boolean isItemMarked(int index) {
        return element(index).selected;
    }

    /**
     * MULTIPLE sets the element's mark. The other types select the element when on is true (the
     * rest lose their selection) and ignore false; IMPLICIT also moves the focus there.
     */
    public void setSelected(int index, boolean on) {
        if (type == Choice.MULTIPLE) {
            element(index).selected = on;
        } else if (on && index >= 0 && index < size()) {
            for (int i = 0; i < size(); i++) {
                element(i).selected = i == index;
            }
            if (type == Choice.IMPLICIT && selected != index) {
                select(index);
            }
        }
        requestRepaint();
    }

    public void select(int index) {
        super.select(index);
        if (type == Choice.IMPLICIT && keepSelection && selected >= 0 && !element(selected).selected) {
            setSelected(selected, true);
        }
    }

    /**
     * The user picked the element at index.
     */
    private void choose(int index) {
        if (type == Choice.MULTIPLE) {
            setSelected(index, !isItemMarked(index));
        } else if (getSelectedIndex() != index) {
            setSelected(index, true);
        } else {
            return;
        }
        notifyChanged();
    }

    private boolean isCollapsed() {
        return type == Choice.POPUP && !open;
    }

    private void setOpen(boolean open) {
        this.open = open;
        for (Item i = this; i != null; i = i.parent) {
            i.layoutValid = false;
        }
        if (open) {
            select(getSelectedIndex());
        }
        requestRepaint();
    }

    private boolean isSelectKey(int key, int action) {
        BaseForm form = getHandler();
        return form != null ? form.matchesKey(key, action) : action == Canvas.FIRE;
    }

    protected boolean handleKeyPress(int key, int action) {
        if (isCollapsed()) {
            return isSelectKey(key, action);
        }
        if (type != Choice.IMPLICIT && selected >= 0 && isSelectKey(key, action)) {
            return true;
        }
        return super.handleKeyPress(key, action);
    }

    protected boolean handleKeyRelease(int key, int action) {
        if (isCollapsed()) {
            if (isSelectKey(key, action)) {
                setOpen(true);
                return true;
            }
            return false;
        }
        if (type != Choice.IMPLICIT && selected >= 0 && isSelectKey(key, action)) {
            choose(selected);
            if (type == Choice.POPUP) {
                setOpen(false);
            }
            return true;
        }
        return super.handleKeyRelease(key, action);
    }

    protected boolean handlePointerPress(int px, int py) {
        return isCollapsed() ? containsPoint(px, py) : super.handlePointerPress(px, py);
    }

    protected boolean handlePointerRelease(int px, int py) {
        if (isCollapsed()) {
            if (containsPoint(px, py)) {
                setOpen(true);
            }
            return true;
        }
        Item c = getFocusedItem();
        if (c == null || !c.containsPoint(px - contentX - c.x, py - contentY - c.y + scrollY)) {
            return false;
        }
        if (type != Choice.IMPLICIT) {
            choose(selected);
            if (type == Choice.POPUP) {
                setOpen(false);
            }
        } else if (defaultCommand != null) {
            fireCommand(defaultCommand);
        }
        return true;
    }

    protected void computeSize(int firstWidth, int availWidth) {
        super.computeSize(firstWidth, availWidth);
        if (fitContent) {
            contentWidth = Math.max(contentWidth, availWidth);
        }
        if (isCollapsed()) {
            int i = getSelectedIndex();
            contentHeight = i >= 0 ? getItemAt(i).height : 0;
        }
    }

    /**
     * While an element has the focus, only that element shows it.
     */
    public void paint(int x, int y, int left, int right, Graphics g) {
        boolean h = highlighted;
        if (!isCollapsed() && getFocusedItem() != null) {
            highlighted = false;
        }
        super.paint(x, y, left, right, g);
        highlighted = h;
    }

    protected void paintContent(int x, int y, int left, int right, Graphics g) {
        if (isCollapsed()) {
            int i = getSelectedIndex();
            if (i >= 0) {
                getItemAt(i).paint(x, y, left, right, g);
            }
            return;
        }
        super.paintContent(x, y, left, right, g);
    }
}
