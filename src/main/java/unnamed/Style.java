package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * How an item looks: font, text colour, focus colour, padding, spacing between children, an
 * optional background (Element), border (Border) and text effect (TextEffect), plus
 * numbered extra values that single widgets read (e.g. 35 marquee step, 89 shadow colour, 119/120
 * scrollbar width/colour, 147-149 menu arrow colour/width/height, 303 scrollbar fade).
 * marginX, marginY and nodeFlags are the left and top offsets and the flags of a BaseNode.
 */
public class Style {
    public Font font;
    public int color;
    public int focusColor = 0xc0d8ff;
    public int padding = 1;
    public int spacing = 2;
    public int marginX, marginY, nodeFlags;
    public Element background;
    public Border border;
    public TextEffect textEffect;
    private Hashtable values;

    public Style() {
    }

    public Style(Font font, int color) {
        this.font = font;
        this.color = color;
    }

    /**
     * The text colour.
     */
    public int getTextColor() {
        return color;
    }

    public Integer getIntValue(int key) {
        Object o = values == null ? null : values.get(new Integer(key));
        return o instanceof Integer ? (Integer) o : null;
    }

    public Boolean getBooleanValue(int key) {
        Object o = values == null ? null : values.get(new Integer(key));
        return o instanceof Boolean ? (Boolean) o : null;
    }

    /**
     * Sets a numbered value (Integer or Boolean) and returns this style.
     */
    public Style set(int key, Object value) {
        if (values == null) {
            values = new Hashtable();
        }
        values.put(new Integer(key), value);
        return this;
    }
}
