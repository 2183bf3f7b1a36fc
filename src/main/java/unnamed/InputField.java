package unnamed;

/**
 * The FormItem the app's screens use for their text inputs.
 */
public class InputField extends FormItem {
    public InputField(String label, String text, int maxSize, int constraints, Style style) {
        super(label, text, maxSize, constraints, style);
    }
}
