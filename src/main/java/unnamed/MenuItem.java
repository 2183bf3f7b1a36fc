/*
 * Renders one command of a menu and, once sub items are added, a submenu of further MenuItems kept
 * in priority order. An item with a submenu is expanded: it draws a right-pointing arrow and,
 * while open, paints the submenu beside itself inside the clip area. Key presses open it on a
 * matching key or RIGHT and close it on LEFT. An open item forwards keys and pointer events to the
 * submenu and lets digits pick sub items. An item without a submenu dispatches its command through
 * the handler on key release.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MenuItem extends IconLabel {
  protected final Command command;
  Container subMenu;
  protected boolean expanded;

  private int arrowWidth = 5;
  private int arrowY;
  private int arrowHeight = 5;
  private int arrowColor = -1;
  boolean open;
  

  public MenuItem (Command cmd, Item parent, Style style) {
    super (null, cmd.getLabel(), null, style);
    this.focusMode = 3;
    command = cmd;
    this.parent = parent;
  }

  public void addSubItem (MenuItem item) {
    boolean added = false;

    if (subMenu != null) {
      // Inserts before the first sub item of higher priority, so equal priorities keep their
      // adding order; with priorities 1 and 5 present, a new 3 lands at index 1 and a new 5 at the
      // end.
      int prio = item.command.getPriority();
      for (int i = 0; i < subMenu.size(); i++) {
        if (( (MenuItem) subMenu.getItemAt(i)).command.getPriority() > prio) {
          subMenu.insert(i, item);
          added = true;
          break;
        }
      }
    }
    else {
      int depth = getDepth();
      if (depth == 0) {
        subMenu = new Container (true);
      }
      else if (depth == 1) {
        subMenu = new Container (true);
      }
      else if (depth == 2) {
        subMenu = new Container (true);
      }
      if (subMenu == null) {
        subMenu = new Container (true, parent.style);
      }
      else if (subMenu.style == null || subMenu.style == Styles.defaultStyle) {
        // a submenu without a style of its own looks like the menu holding this item
        subMenu.setStyle(parent.style);
      }
      expanded = true;
      // Lets getDepth on the sub items count this item.
      subMenu.parent = this;
    }

    if (! added) {
      subMenu.addItem(item);
    }
  }

  /**
   * Counts the MenuItem ancestors, skipping any other items between them, so an item held only by
   * plain containers has depth 0.
   */
  public int getDepth() {
    Item item = parent;
    int result = 0;
    while (item != null) {
      while (! (item instanceof MenuItem)) {
        item = item.parent;
        if (item == null) {
          return result;
        }
      }
      if (item == null) {
        return result;
      }
      item = item.parent;
      result++;
    }
    return result;
  }

  protected void setPosition (int x, int y) {
    if (expanded) {
      x -= (arrowWidth + padding);
      y -= (arrowWidth + padding);
    }
    super.setPosition(x, y);
    if (expanded) {
      contentY += arrowWidth + padding;
      if (arrowHeight > contentHeight) {
        contentHeight = arrowHeight;
      }
      else {
        // Centres the arrow: with content height 15 and arrow height 5, arrowY is 5; a taller
        // arrow instead stretches the content height to match.
        arrowY = (contentHeight - arrowHeight) / 2;
      }
    }
  }

  protected void paintContent (int x, int y, int left, int right, Graphics g) {
    super.paintContent(x,
            y,
            left,
            right,
            g);
    if (expanded) {
      if (arrowColor != -1) {
        g.setColor(arrowColor);
      }
      int arrowX = right - arrowWidth;
      int arrowTop = y + arrowY;
      g.fillTriangle(arrowX,
              arrowTop,
              right,
              arrowTop + arrowHeight / 2,
              arrowX,
              arrowTop + arrowHeight);
      if (open) {
        int y0 = y;
        int x1;
        int width, height;
        int clipX = g.getClipX();
        int clipWidth = g.getClipWidth();
        int clipY = g.getClipY()-1;
        int clipHeight = g.getClipHeight();


        x1 = right + padding;
        // Offers the submenu two thirds of the clip width, for example 160 of 240, then uses the
        // width the submenu measures.
        width = (clipWidth * 2)/3;
        width = subMenu.measure(width, width);
        // each row spans the submenu, so a tap beside a short label still hits its row
        for (int i = 0; i < subMenu.size(); i++) {
          subMenu.getItemAt(i).width = subMenu.contentWidth;
        }
        height = subMenu.height;
        // Placement: right of the item when it fits; otherwise flush with the clip's right edge if
        // that stays more than 10 pixels right of left; otherwise left of the item, but not past
        // the clip's left edge.
        if (x1 + width < clipX + clipWidth) {
        }
        else if (clipX + clipWidth - width > left + 10) {
          x1 = clipX + clipWidth - (width + 1);
        }
        else {
          x1 = Math.max(left - width, clipX);
        }

        // shift the submenu up so it stays inside the clip area
        if (y + height > clipY + clipHeight) {
          // For example, y 200, height 100 and a clip bottom of 239 move y up to 139.
          y -= (y + height) - (clipY + clipHeight);
          if (y < clipY) {
            y = clipY;
	  }
	}

        // Offsets are relative to this item's absolute position; the pointer handlers subtract
        // them to map coordinates into the submenu.
        subMenu.offsetX = x1 - absX;
        subMenu.offsetY = y - absY;
	subMenu.layout(clipHeight);
        subMenu.paint(x1, y, x1, x1 + width, g);
      }
    }
  }

  /**
   * While open, every key is consumed. LEFT goes back through activate(), and the other keys go to
   * the submenu first. An unhandled key 1 to 9 activates the matching sub item, with KEY_NUM1
   * mapping to index 0. LEFT from KEY_NUM4 is left to the digit path.
   */
  protected boolean handleKeyPress (int key, int action) {
    boolean matches = getHandler().matchesKey(key, action);
    if (open) {
      if (action == Canvas.LEFT && key != Canvas.KEY_NUM4) {
        activate ();
      }
      else {
	subMenu.keyActive = true;
        if (! subMenu.handleKeyPress(key, action)) {
	  if (key >= Canvas.KEY_NUM1 && key <= Canvas.KEY_NUM9) {
	    int index = key - Canvas.KEY_NUM1;
	    if (index < subMenu.size()) {
	      return ((MenuItem) subMenu.getItemAt(index)).activate();
	    }
	  }
	  activate();
	}
      }
      return true;
    }
    else if (expanded && focusMode != 0) {
      if (matches || (action == Canvas.RIGHT && key != Canvas.KEY_NUM6)) {
        return activate ();
      }
    }
    else if (matches && focusMode != 0) {
      return activate ();
    }
    return super.handleKeyPress(key, action);
  }

  protected boolean handleKeyRelease (int key, int action) {
    if (! highlighted && ! open) {
      return super.handleKeyRelease(key, action);
    }
    if (open) {
      if (action == Canvas.LEFT && key != Canvas.KEY_NUM4) {
	setOpen(false);
        collapse ();
      }
      else if (subMenu.handleKeyRelease(key, action)) {
      }
      else if (key >= Canvas.KEY_NUM1 && key <= Canvas.KEY_NUM9) {
	int index = key - Canvas.KEY_NUM1;
	if (index < subMenu.size()) {
	  MenuItem item = (MenuItem) subMenu.getItemAt(index);
	  if (item.focusMode != 0) {
	    item.collapse();
	    // A digit collapses the chosen sub item and passes it a FIRE release with key 0.
	    item.handleKeyRelease(0,Canvas.FIRE);
	    return true;
	  }
	}
	return false;
      }
      else if (action == Canvas.UP || action == Canvas.DOWN) {
	// UP and DOWN that the submenu leaves unhandled return false, so the caller handles them.
	return false;
      }
      else {
	setOpen(false);
        collapse();
      }
      return true;
    }

    boolean matches = getHandler().matchesKey(key, action);
    if (expanded && focusMode != 0) {
      if (matches || (action == Canvas.RIGHT && key != Canvas.KEY_NUM6)) {
        // On release, a matching key or RIGHT (not from KEY_NUM6) opens the submenu.
        collapse ();
	setOpen(true);
        return true;
      }
    }
    else if (matches && focusMode != 0) {
      collapse();
      getHandler().dispatchCommand(command);
      return true;
    }

    return super.handleKeyRelease(key, action);
  }

  protected boolean handlePointerPress (int x, int y) {
    boolean consumed = false;
    if (open) {
      consumed = subMenu.handlePointerPress(x - subMenu.offsetX, y - subMenu.offsetY);
      // A press outside the open submenu closes it and counts as consumed.
      if (! isPointInside(x, y, subMenu)) {
	setOpen(false);
	consumed = true;
      }
    }

    if (consumed || super.handlePointerPress(x, y)) {
      return true;
    }

    return false;
  }

  protected boolean handlePointerDrag (int x, int y) {
    boolean consumed = false;
    if (open) {
      consumed = subMenu.handlePointerDrag(x - subMenu.offsetX, y - subMenu.offsetY);
      // A drag that the submenu does not take closes it.
      if (! consumed) {
	setOpen(false);
	consumed = true;
      }
    }

    return consumed || super.handlePointerDrag(x, y);
  }

  protected void setOpen(boolean flag) {
    open = flag;
    if (open) {
      subMenu.openMenu();
      subMenu.handleKeyPress(getBaseHeight(), 0);
    }
    else if (subMenu != null) {
      // Closing resets the selection to the first row and the scroll to the top, so the next open
      // starts there.
      subMenu.dismiss();
      subMenu.select(0);
      subMenu.setScrollOffset(0);
    }
  }

  public void applyStyle(Style style) {
    super.applyStyle(style);
    // Style value 147, when present, colours the arrow; otherwise paintContent keeps the current
    // colour.
    Integer value = style.getIntValue(147);
    if (value != null) {
      arrowColor = value.intValue();
    }

    if (font == null) font = Font.getDefaultFont();
    // The arrow is square at the font height unless style values 148 and 149 set its width and
    // height.
    arrowWidth = font.getHeight();
    arrowHeight = arrowWidth;

    value = style.getIntValue(148);
    if (value != null) {
      arrowWidth = value.intValue();
    }
    value = style.getIntValue(149);
    if (value != null) {
      arrowHeight = value.intValue();
    }
  }

  public void onTick (long now, DirtyRegion region) {
    super.onTick(now, region);
    if (open && visible) {
      // The submenu gets ticks only while it is open and visible.
      subMenu.onTick(now, region);
    }
  }

  protected void dismiss () {
    if (expanded) {
      // Dismissing also closes an open submenu.
      subMenu.dismiss();
      if (open) {
	setOpen(false);
      }
    }
    super.dismiss();
  }
}
