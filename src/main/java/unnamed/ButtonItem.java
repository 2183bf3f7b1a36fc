package unnamed;

/**
 * A label and a text, like a MIDP StringItem; with a default command it acts as a button.
 */
public class ButtonItem extends IconLabel {
    public ButtonItem(String label, String text) {
        this(label, text, null);
    }

    public ButtonItem(String label, String text, Style style) {
        super(label, text, null, style);
    }
}
