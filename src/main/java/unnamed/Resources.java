/*
 * Keeps the application's shared display, MIDlet and last screen, which are set elsewhere, and a
 * catalogue of styles. Many style fields are aliases of one Style object, taken from Styles or
 * built here with Styles.make. Changing a field of one alias changes every style that shares that
 * object. The static block runs after all field initializers. It decorates some of the styles and
 * fills the name table that getStyle reads for CSS class names.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

/**
 * The application's display, MIDlet, shared back command and named styles, built in code.
 */
public final class Resources {
    private Resources() {
    }

    public static Display display;
    public static MIDlet midlet;
    public static Displayable lastScreen;
    public static final Command backCommand = new Command("Back", Command.BACK, 1);

    private static final Font SMALL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static final Font BOLD = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    /**
     * Reading these fields runs the whole static initialization of Styles first. They are
     * therefore non-null, and textStyle already has its word spacing set.
     */
    public static final Style textStyle = Styles.textStyle;
    public static final Style infoStyle = Styles.infoStyle;
    public static final Style dateStyle = Styles.dateStyle;
    public static final Style inputStyle = Styles.inputStyle;
    /**
     * The third argument of make is the padding: plain, bold and italic get none, and error and
     * loading get one.
     */
    public static final Style plainStyle = Styles.make(Font.getDefaultFont(), 0x000000, 0);
    public static final Style boldStyle = Styles.make(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0x000000, 0);
    public static final Style italicStyle = Styles.make(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM), 0x000000, 0);
    public static final Style boldItalicStyle = Styles.make(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_MEDIUM), 0x000000, 0);
    public static final Style errorStyle = Styles.make(Font.getDefaultFont(), 0xc00000, 1);
    public static final Style loadingStyle = Styles.make(SMALL, 0x404040, 1);

    /**
     * FORM_STYLE, alertStyle, pageStyle and inviteStyle are this very object, so a change to any
     * of them shows on all of them.
     */
    public static final Style formStyle = Styles.make(Font.getDefaultFont(), 0x000000, 2);
    public static final Style FORM_STYLE = formStyle;
    public static final Style alertStyle = formStyle;
    public static final Style pageStyle = formStyle;
    public static final Style switcherStyle = Styles.make(BOLD, 0x000000, 2);
    public static final Style inviteStyle = formStyle;
    /**
     * The input aliases share Styles.inputStyle, which carries the grey RectBorder added by
     * Styles.bordered.
     */
    public static final Style messageStyle = Styles.inputStyle;

    public static final Style INPUT_STYLE = Styles.inputStyle;
    public static final Style fieldStyle = Styles.inputStyle;
    public static final Style textFieldStyle = Styles.inputStyle;
    public static final Style numberFieldStyle = Styles.inputStyle;

    /**
     * CHOICE_STYLE, elementStyle, optionStyle, checkboxStyle, feedChoiceStyle and contactStyle all
     * share this one-pixel-padded object.
     */
    public static final Style choiceStyle = Styles.make(Font.getDefaultFont(), 0x000000, 1);
    public static final Style CHOICE_STYLE = choiceStyle;
    public static final Style elementStyle = choiceStyle;
    public static final Style optionStyle = choiceStyle;
    public static final Style checkboxStyle = choiceStyle;
    public static final Style feedChoiceStyle = choiceStyle;
    public static final Style LIST_STYLE = Styles.listStyle;
    public static final Style menuStyle = Styles.listStyle;
    public static final Style menuItemStyle = Styles.make(Font.getDefaultFont(), 0x000000, 2);
    public static final Style contactStyle = choiceStyle;
    public static final Style personStyle = Styles.make(BOLD, 0x000000, 1);
    public static final Style groupStyle = Styles.make(BOLD, 0x000040, 1);

    /**
     * All four icon styles are Styles.iconStyle, so setting a value on one of them sets it on
     * every one.
     */
    public static final Style entryStyle = Styles.iconStyle;
    public static final Style browseStyle = Styles.iconStyle;
    public static final Style importStyle = Styles.iconStyle;
    public static final Style bluetoothStyle = Styles.iconStyle;

    public static final Style buttonStyle = Styles.make(Font.getDefaultFont(), 0x000000, 3);
    public static final Style BUTTON_STYLE = buttonStyle;

    private static final Hashtable named = new Hashtable();

    static {
        // Only buttonStyle gets the rounded border, because it was built by make as its own object
        // and shares nothing with the other styles.
        buttonStyle.border = new RoundRectBorder(0x606060, 1, 8, 8);
        // colour of the arrow of a menu entry that opens a submenu
        menuItemStyle.set(147, new Integer(0x606060));
        // The light grey shadow is set only on personStyle. groupStyle uses the same BOLD font but
        // is a separate object, so it stays plain.
        ShadowText shadow = new ShadowText();
        shadow.color = 0xc0c0c0;
        personStyle.textEffect = shadow;
        // Only these nine names resolve; "title" maps to Styles.titleStyle, which has no field in
        // this class.
        named.put("text", textStyle);
        named.put("info", infoStyle);
        named.put("date", dateStyle);
        named.put("plain", plainStyle);
        named.put("bold", boldStyle);
        named.put("italic", italicStyle);
        named.put("error", errorStyle);
        named.put("title", Styles.titleStyle);
        named.put("button", buttonStyle);
    }

    /**
     * The style named by a CSS class, or null when there is none.
     */
    public static Style getStyle(String cssName) {
        // Hashtable.get throws NullPointerException on a null key, so a null name is answered here
        // with null, the same result an unknown name gets.
        return cssName == null ? null : (Style) named.get(cssName);
    }
}
