/*
 * A menu command that draws its own row: a highlight when selected, the label, an optional key
 * badge for the mnemonic, and an arrow when it has a submenu. getWidth gives the label width plus
 * room for the mnemonic.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class PaintableCommand extends Command {
  char mnemonic;
  Font font = Font.getDefaultFont();
  public CommandMenu subMenu;

  public PaintableCommand(String label, int type, int priority) {
    super(label, type, priority);
  }

  public void paint(Graphics g, boolean selected, int x, int y, int maxWidth) {
    g.setFont(font);
    // One pixel of padding above and below the text.
    int height = font.getHeight()+2;

    if (selected) {
      g.setColor(0xa0a0a0);
      g.fillRect(x+3, y, maxWidth-5, height);
    }

    g.setColor(0);
    g.drawString(getLabel(), x+4, y+1, Graphics.LEFT|Graphics.TOP);

    if (mnemonic != 0) {
      // The badge width comes from '#' rather than from the mnemonic itself, so every badge is the
      // same width.
      int keyWidth = 4+font.stringWidth("#");

      g.setColor(0xffffff);
      g.fillRoundRect(x+maxWidth-keyWidth-4, y+1, keyWidth, font.getHeight(), 4, 4);

      if (selected)
        g.setColor(0);
      else
        g.setColor(0x979797);
      g.drawRoundRect(x+maxWidth-keyWidth-4, y+1, keyWidth, font.getHeight()-1, 4, 4);
      g.setColor(0xb5b5b5);
      g.drawLine(x+maxWidth-keyWidth-3, y+font.getHeight()-1, x+maxWidth-5, y+font.getHeight()-1);
      g.setColor(0xd7d7d7);
      g.drawLine(x+maxWidth-keyWidth-3, y+font.getHeight()-2, x+maxWidth-5, y+font.getHeight()-2);
      g.setColor(0);
      g.drawChar(mnemonic, x+maxWidth-keyWidth-1, y+2, Graphics.LEFT|Graphics.TOP);
    }

    if (subMenu != null) {
      if (selected)
        g.setColor(0);
      else
        g.setColor(0x979797);
      // A right-pointing arrow 6 pixels wide, spanning y+2 to y+10 at the right edge.
      g.fillTriangle(x+maxWidth-8, y+2, x+maxWidth-2, y+6, x+maxWidth-8, y+10);
    }
  }

  /**
   * The width does not include the submenu arrow or the row padding.
   */
  public int getWidth() {
    int width = font.stringWidth(getLabel());
    if (mnemonic != 0)
      width += 6+font.charWidth(mnemonic);
    return width;
  }
}
