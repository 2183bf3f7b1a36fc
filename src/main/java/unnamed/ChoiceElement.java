package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One element of a SelectableMenu: text and optional image, led by a mark that shows the choice
 * type (MIDP Choice: 1 EXCLUSIVE and 4 POPUP a round mark, 2 MULTIPLE a check box, 3 IMPLICIT
 * none). Each element takes a row of its own.
 */
public class ChoiceElement extends IconLabel {
    final int choiceType;
    boolean selected;

    public ChoiceElement(String text, Image image, int choiceType, Style style) {
        super(null, text, image, style);
        this.choiceType = choiceType;
        focusMode = 1;
        selectable = true;
        useFullWidth = true;
    }

    private int markSize() {
        if (choiceType == Choice.IMPLICIT) {
            return 0;
        }
        Font f = font != null ? font : Font.getDefaultFont();
        return f.getHeight() - 4;
    }

    protected void computeSize(int firstWidth, int availWidth) {
        int m = markSize();
        int gap = m > 0 ? m + 4 : 0;
        super.computeSize(Math.max(firstWidth - gap, 1), Math.max(availWidth - gap, 1));
        contentWidth += gap;
        contentHeight = Math.max(contentHeight, m);
    }

    protected void paintContent(int x, int y, int left, int right, Graphics g) {
        int m = markSize();
        if (m > 0) {
            int my = y + 2;
            g.setColor(textColor);
            if (choiceType == Choice.MULTIPLE) {
                g.drawRect(x, my, m - 1, m - 1);
                if (selected) {
                    g.drawLine(x + 2, my + m / 2, x + m / 2 - 1, my + m - 3);
                    g.drawLine(x + m / 2 - 1, my + m - 3, x + m - 3, my + 2);
                }
            } else {
                g.drawArc(x, my, m - 1, m - 1, 0, 360);
                if (selected) {
                    g.fillArc(x + 3, my + 3, m - 6, m - 6, 0, 360);
                }
            }
            x += m + 4;
            left += m + 4;
        }
        super.paintContent(x, y, left, right, g);
    }
}
