/*
 * Form whose content is an item collection held by BaseForm. insertItem, removeItem and clearItems
 * repaint only while this form is the displayable shown on the screen canvas.
 */
package unnamed;

public class ItemForm extends BaseForm {
    public ItemForm(String title) {
        this(title, null, null);
    }
    
    public ItemForm(String title, Style style) {
        this(title, null, style);
    }
    
    /**
     * Items passed here are added directly, so their owner is not set the way insertItem sets it.
     */
    public ItemForm(String title, Item[] items, Style style) {
        super(title, style, true);
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                this.items.addItem(items[i]);
            }
        }
    }
    
    public int addItem(Item item) {
        return insertItem(item, null);
    }
    
    /**
     * The owner is set before the item is added and the style after it. The result is the new
     * item's index, which is size minus one.
     */
    public int insertItem(Item item, Style style) {
        item.owner = this;
        items.addItem(item);
        if (style != null)
            item.setStyle(style);
        if (ScreenCanvas.isDisplayableShown(this))
            ScreenCanvas.repaintCanvas(this);
        return items.size() - 1;
    }
    
    public int addTextItem(String text, Style style) {
        return insertItem(new ButtonItem(null, text, style), null);
    }
    
    public int addTextItem(String text) {
        return insertItem(new ButtonItem(null, text), null);
    }
    
    /**
     * An index equal to size appends. Unlike insertItem, this sets no owner and does not repaint.
     */
    public void insert(int i, Item item) {
        if (i == items.size())
            items.addItem(item);
        else
            items.insert(i, item);
    }
    
    public void removeItem(int i) {
        items.remove(i);
        if (ScreenCanvas.isDisplayableShown(this))
            ScreenCanvas.repaintCanvas(this);
    }
    
    public void clearItems() {
        items.clear();
        if (ScreenCanvas.isDisplayableShown(this))
            ScreenCanvas.repaintCanvas(this);
    }
    
    public int size() {
        return items.size();
    }
}
