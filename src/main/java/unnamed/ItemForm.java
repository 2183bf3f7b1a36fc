package unnamed;

import javax.microedition.lcdui.Displayable;

public class ItemForm extends BaseForm {
    public ItemForm(String s) {
        this(s, null, null);
    }
    
    public ItemForm(String s, Style style) {
        this(s, null, style);
    }
    
    /**
     * Items passed here are added in order but get no owner and no repaint, unlike insertItem.
     */
    public ItemForm(String s, Item[] items, Style style) {
        super(s, style, true);
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                Item item = items[i];
                this.items.addItem(item);
            }
        }
    }
    
    public int addItem(Item item) {
        return insertItem(item, null);
    }
    
    /**
     * Sets the owner before adding and repaints only if this form is shown. Returns the index of
     * the new item, always the last one.
     */
    public int insertItem(Item item, Style style) {
        item.owner = this;
        items.addItem(item);
        if (style != null)
            item.setStyle(style);
        if (ScreenCanvas.isDisplayableShown((Displayable) this))
            ScreenCanvas.repaintCanvas(this);
        return items.size() - 1;
    }
    
    public int addTextItem(String string, Style style) {
        return insertItem(new ButtonItem(null, string, style), null);
    }
    
    public int addTextItem(String string) {
        return insertItem(new ButtonItem(null, string), null);
    }
    
    /**
     * An index equal to size() appends, any other index inserts. Neither sets the owner or
     * repaints.
     */
    public void insert(int i, Item item) {
        if (i == items.size())
            items.addItem(item);
        else
            items.insert(i, item);
    }
    
    public void removeItem(int i) {
        items.remove(i);
        if (ScreenCanvas.isDisplayableShown((Displayable) this))
            ScreenCanvas.repaintCanvas(this);
    }
    
    public void clearItems() {
        items.clear();
        if (ScreenCanvas.isDisplayableShown((Displayable) this))
            ScreenCanvas.repaintCanvas(this);
    }
    
    public int size() {
        return items.size();
    }
}
