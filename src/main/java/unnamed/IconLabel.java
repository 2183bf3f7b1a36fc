package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text with an optional icon at its left, labelGap apart. The text wraps to the available width;
 * align (0 left, 1 centre, 2 right) places each line. gap is the space that a MarqueeLabel leaves
 * between two copies of its text.
 */
public class IconLabel extends Item {
    public static final int LEFT = 0, CENTER = 1, RIGHT = 2;
    public int align;
    public Font font;
    public int textColor;
    public int gap = 10;
    /** Width taken by the text after measure. */
    public int availableWidth;
    protected String text;
    protected Image image;
    private String[] lines;

    public IconLabel(String text, Image image) {
        this(null, text, image, null);
    }

    public IconLabel(String text, Image image, Style style) {
        this(null, text, image, style);
    }

    public IconLabel(String label, String text, Image image, Style style) {
        super(label, 0, 0, style);
        this.text = text;
        this.image = image;
    }

    public void setAlignment(int align) {
        this.align = align;
        requestRepaint();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        resetLayout();
    }

    public void setImage(Image image) {
        this.image = image;
        resetLayout();
    }

    public void applyStyle(Style style) {
        super.applyStyle(style);
        if (style.font != null) {
            font = style.font;
        }
        textColor = style.getTextColor();
    }

    protected void computeSize(int firstWidth, int availWidth) {
        measure(firstWidth, availWidth);
        contentWidth = availableWidth;
    }

    /**
     * Wraps the text into lines no wider than width (less the icon) and sets availableWidth to
     * the widest line plus the icon, contentHeight to the taller of text and icon.
     */
    protected void measure(int firstWidth, int width) {
        if (font == null) {
            font = Font.getDefaultFont();
        }
        int iconW = image != null ? image.getWidth() + (text != null ? labelGap : 0) : 0;
        int textW = 0;
        int textH = 0;
        if (text != null) {
            if (width == Integer.MAX_VALUE) {
                lines = new String[] { text };
            } else {
                lines = TextUtils.wrap(text, font, Math.max(firstWidth - iconW, 1),
                        Math.max(width - iconW, 1));
            }
            for (int i = 0; i < lines.length; i++) {
                textW = Math.max(textW, font.stringWidth(lines[i]));
            }
            textH = lines.length * font.getHeight();
        } else {
            lines = null;
        }
        availableWidth = iconW + textW;
        contentHeight = Math.max(textH, image != null ? image.getHeight() : 0);
    }

    protected void paintContent(int x, int y, int left, int right, Graphics g) {
        if (image != null) {
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
            int w = image.getWidth() + (text != null ? labelGap : 0);
            x += w;
            left += w;
        }
        if (lines != null) {
            paintScrolling(x, y, left, right, g);
        }
    }

    /**
     * Draws the text lines starting at x; align places each line between x and right.
     */
    public void paintScrolling(int x, int y, int left, int right, Graphics g) {
        if (lines == null) {
            return;
        }
        g.setFont(font);
        int h = font.getHeight();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            int lx = x;
            if (align == CENTER) {
                lx = x + (right - x - font.stringWidth(line)) / 2;
            } else if (align == RIGHT) {
                lx = right - font.stringWidth(line);
            }
            if (style.textEffect != null) {
                style.textEffect.drawText(line, textColor, lx, y, Graphics.TOP | Graphics.LEFT, g);
            } else {
                g.setColor(textColor);
                g.drawString(line, lx, y, Graphics.TOP | Graphics.LEFT);
            }
            y += h;
        }
    }
}
