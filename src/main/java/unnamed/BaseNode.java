/*
 * Base for layout nodes that take their margins and behaviour flags from a Style and can save and
 * restore their state. attach and detach set active and then reapply the style when one is given.
 * readFrom and writeTo read and write the same eight fields in the same order. The base render
 * does nothing, because isVisible returns false until a subclass overrides it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public abstract class BaseNode implements Persistable {
  protected int id;
  protected int count;
  /**
   * Not written by writeTo or read by readFrom, so it has to be set again after a node is
   * restored.
   */
  protected transient Item node;
  protected int left;
  protected int top;
  protected int flags;
  protected boolean fixed;
  protected boolean selectable;
  protected boolean active;
  
  protected void applyStyle(Style style) {
    left = style.marginX;
    top = style.marginY;
    flags = style.nodeFlags;
    // The two low flag bits decide the mode. With 3, both bits are set, so the node is fixed and
    // not selectable. With 2, only bit 1 is set, so it is selectable and not fixed. With 1 or 0 it
    // is neither.
    if ((flags&3) == 3) {
      fixed = true;
      selectable = false;
    } else {
      fixed = false;
      if ((flags&2) == 2)
        selectable = true;
      else
        selectable = false;
    }
  }

  public void attach(Style style, int type) {
    active = true;
    if (style != null)
      applyStyle(style);
  }
  
  protected void detach(Style style) {
    active = false;
    if (style != null)
      applyStyle(style);
  }
  
  public void clearMark() {
    if (node != null)
      node.marked = false;
  }
  
  public boolean isVisible() {
    return false;
  }
  
  /**
   * Only invalidates when isVisible is true, so a subclass must override isVisible for anything to
   * be repainted.
   */
  public void render(long time, DirtyRegion region) {
    if (isVisible())
      renderNode(node, region);
  }
  
  protected void renderNode(Item node, DirtyRegion region) {
    region.invalidate(node.getX(), node.getY(), node.width, node.height);
  }

  public void onEnter() {    
  }

  public void onExit() {
  }
  
  protected boolean hitTest(int x, int y) {
    return false;
  }
  
  protected abstract void layoutNode(Item node, int pos, int offset);
  protected abstract void paintNode(Item node, int offset, int maxWidth, int maxHeight, Graphics g);
  
  protected boolean canApply(Item item, Style style) {
    return true;
  }
  
  public boolean onPress(int x, int y) {
    return false;
  }

  public void paintCell(Element element, int x, int y, int w, int h, Graphics g) {
    element.paint(x, y, w, h, g);
  }

  public void paintGroup(Border border, int x, int y, int w, int h, Graphics g) {
    border.draw(x, y, w, h, g);
  }

  /**
   * The read order must match writeTo exactly: id, count, active, fixed, selectable, flags, left,
   * top.
   */
  public void readFrom(DataInputStream in) throws IOException {
    id = in.readInt();
    count = in.readInt();
    active = in.readBoolean();
    fixed = in.readBoolean();
    selectable = in.readBoolean();
    flags = in.readInt();
    left = in.readInt();
    top = in.readInt();
  }

  public void writeTo(DataOutputStream out) throws IOException {
    out.writeInt(id);
    out.writeInt(count);
    out.writeBoolean(active);
    out.writeBoolean(fixed);
    out.writeBoolean(selectable);
    out.writeInt(flags);
    out.writeInt(left);
    out.writeInt(top);
  }
}
