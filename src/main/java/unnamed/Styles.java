/*
 * Builds the screens' shared Style objects once, during static initialization. make creates a
 * style with a font, colour and padding, and bordered adds a grey one-pixel RectBorder to a style.
 * Fields initialize in textual order, so the static block that adjusts textStyle must stay below
 * its declaration.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The screens' shared styles, built in code.
 */
public final class Styles {
    private Styles() {
    }

    /**
     * Not built by make, so it keeps Style's default padding of 1.
     */
    public static final Style defaultStyle = new Style(Font.getDefaultFont(), 0x000000);
    public static final Style titleStyle = make(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0x000000, 0);
    public static final Style infoStyle = make(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0x404040, 1);
    public static final Style dateStyle = make(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL), 0x606060, 1);
    public static final Style middleDateStyle = make(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL), 0x606060, 1);
    public static final Style textStyle = make(Font.getDefaultFont(), 0x000000, 1);
    static {
        // A marked-up text is one item a word: they stand a space apart.
        textStyle.spacing = textStyle.font.charWidth(' ');
    }
    public static final Style iconStyle = make(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0x000000, 2);
    public static final Style itemStyle = make(Font.getDefaultFont(), 0x000000, 2);
    public static final Style listStyle = make(Font.getDefaultFont(), 0x000000, 1);
    public static final Style inputStyle = bordered(make(Font.getDefaultFont(), 0x000000, 2));

    static Style make(Font font, int color, int padding) {
        Style s = new Style(font, color);
        s.padding = padding;
        return s;
    }

    /**
     * Changes and returns its argument rather than a copy, so it can wrap a make call directly.
     */
    static Style bordered(Style s) {
        s.border = new RectBorder(0x808080, 1);
        return s;
    }
}
