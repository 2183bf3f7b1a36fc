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

    public abstract void paint(int i, int j, int k, int l, Graphics graphics);

    /**
     * Only dynamic elements paint here. The default isDynamic is false.
     */
    public void render(BaseForm baseform, Item item, long l, DirtyRegion painter) {
        if (isDynamic()) {
            renderItem(painter, baseform, item, 0, 0, 0, 0);
        }
    }

    // paints the item's area shrunk by the given insets, or the whole form when there is no item
    protected void renderItem(DirtyRegion painter, BaseForm baseform, Item item, int i, int j, int k, int i1) {
        if (item != null) {
            // x starts at i and the width is width - i + j. A width of 100 with i=4 and j=-4 gives
            // 92.
            item.invalidate(painter, i, k, (item.width - i) + j, (item.height - k) + i1);
        } else {
            painter.invalidate(0, 0, baseform.getWidth(), baseform.getHeight());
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

    public void readFrom(DataInputStream datainputstream)
            throws IOException {
        typeId = datainputstream.readInt();
    }

    public void writeTo(DataOutputStream dataoutputstream)
            throws IOException {
        dataoutputstream.writeInt(typeId);
    }
}
