package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Base of paintable elements. It is stored as typeId followed by subclass fields, so subclasses
 * call super.readFrom and super.writeTo first.
 */
public abstract class Element
        implements Persistable {
    public int typeId;

    public Element() {
        typeId = 0;
    }

    public abstract void paint(int x, int y, int w, int h, Graphics g);

    /**
     * Only dynamic elements paint here. The default isDynamic is false.
     */
    public void render(BaseForm form, Item item, long time, DirtyRegion region) {
        if (isDynamic()) {
            renderItem(region, form, item, 0, 0, 0, 0);
        }
    }

    // paints the item's area shrunk by the given insets, or the whole form when there is no item
    protected void renderItem(DirtyRegion region, BaseForm form, Item item, int left, int right, int top, int bottom) {
        if (item != null) {
            // x starts at left and the width is width - left + right. A width of 100 with left=4 and
            // right=-4 gives 92.
            item.invalidate(region, left, top, (item.width - left) + right, (item.height - top) + bottom);
        } else {
            region.invalidate(0, 0, form.getWidth(), form.getHeight());
        }
    }

    public boolean isDynamic() {
        return false;
    }

    public void onAttach() {
    }

    public void onDetach() {
    }

    public void onReset() {
    }

    public void readFrom(DataInputStream in)
            throws IOException {
        typeId = in.readInt();
    }

    public void writeTo(DataOutputStream out)
            throws IOException {
        out.writeInt(typeId);
    }
}
