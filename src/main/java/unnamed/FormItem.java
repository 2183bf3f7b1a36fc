/*
 * A one-line text field drawn on the form. FIRE or a tap opens a full-screen TextBox through edit,
 * and commandAction takes the result back. Paint masks password text and shows the hint when the
 * text is empty. The style's font sizes the row and draws the text.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * A label over an editable one-line text, like a MIDP TextField. FIRE or a tap opens a plain
 * TextBox with the text; its OK stores the new text, tells the change listener when it differs,
 * and returns to the form. constraints are TextField's (ANY, NUMERIC, PASSWORD...). The hint is
 * shown, dimmed, while the text is empty.
 */
public class FormItem extends Item implements CommandListener {
    /**
     * commandAction compares commands by identity, so the editor must carry these same instances.
     */
    static final Command OK = new Command("ok", Command.OK, 1);
    private static final Command CANCEL = new Command("cancel", Command.CANCEL, 2);

    private String text;
    private final int maxSize;
    private final int constraints;
    private String hint;
    private Font font;
    private TextBox editor;
    private Displayable returnTo;

    public FormItem(String label, String text, int maxSize, int constraints, Style style) {
        super(label, 0, 3, style);
        this.text = text == null ? "" : text;
        this.maxSize = maxSize;
        this.constraints = constraints;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        resetLayout();
    }

    public void setHint(String hint) {
        this.hint = hint;
        requestRepaint();
    }

    public void applyStyle(Style style) {
        super.applyStyle(style);
        // computeSize and paintContent both read font, so a style must be applied before the item
        // is measured or painted.
        font = style.font != null ? style.font : Font.getDefaultFont();
    }

    protected void computeSize(int firstWidth, int availWidth) {
        // The text is drawn at y + 2, so the extra 4 pixels are 2 above and 2 below the text. A
        // 16-pixel font gives a 20-pixel row.
        contentWidth = availWidth;
        contentHeight = font.getHeight() + 4;
    }

    protected void paintContent(int x, int y, int left, int right, Graphics g) {
        int w = right - x;
        g.setColor(0xffffff);
        g.fillRect(x, y, w, contentHeight);
        g.setColor(style.color);
        g.drawRect(x, y, w - 1, contentHeight - 1);
        String shown = text;
        // Each character becomes one '*', so the length shows but the text does not. "abc" is
        // drawn as "***".
        if ((constraints & TextField.PASSWORD) != 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < text.length(); i++) {
                sb.append('*');
            }
            shown = sb.toString();
        }
        // The masked string has the same length as the text, so an empty password field shows its
        // hint too.
        if (shown.length() == 0 && hint != null) {
            shown = hint;
            g.setColor(0x808080);
        }
        // The caller's clip is saved so it can be put back afterwards. clipRect only intersects,
        // so the text stays 2 pixels inside the border and later items keep their own clip.
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x + 2, y, w - 4, contentHeight);
        g.setFont(font);
        g.drawString(shown, x + 2, y + 2, Graphics.TOP | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
    }

    protected boolean handleKeyPress(int key, int action) {
        // The press is taken so the form does not act on it; the editor opens only on the matching
        // release.
        return isFire(key, action) || super.handleKeyPress(key, action);
    }

    protected boolean handleKeyRelease(int key, int action) {
        if (isFire(key, action)) {
            edit();
            return true;
        }
        return super.handleKeyRelease(key, action);
    }

    private boolean isFire(int key, int action) {
        BaseForm form = getHandler();
        // With no form handler, only the standard FIRE game action counts.
        return form != null ? form.matchesKey(key, action) : action == Canvas.FIRE;
    }

    protected boolean handlePointerPress(int x, int y) {
        return containsPoint(x, y);
    }

    protected boolean handlePointerRelease(int x, int y) {
        if (containsPoint(x, y)) {
            edit();
            return true;
        }
        return false;
    }

    /**
     * Opens the TextBox editor over the current screen.
     */
    public void edit() {
        // A TextBox refuses initial text longer than its maximum size, so a longer stored text is
        // cut to maxSize first.
        String initial = text.length() > maxSize ? text.substring(0, maxSize) : text;
        editor = new TextBox(label != null ? label : "", initial, maxSize, constraints);
        editor.addCommand(OK);
        editor.addCommand(CANCEL);
        editor.setCommandListener(this);
        // The editor returns to the owning form, or else to whatever screen was showing when the
        // editor opened.
        returnTo = getHandler();
        if (returnTo == null) {
            returnTo = ScreenCanvas.getCurrentDisplayable(Resources.display);
        }
        ScreenCanvas.showScreen(Resources.display, editor);
    }

    public void commandAction(Command c, Displayable d) {
        // editor is set to null after the first command, so a late command from an old TextBox is
        // ignored.
        if (d != editor) {
            return;
        }
        String value = editor.getString();
        editor = null;
        if (returnTo != null) {
            ScreenCanvas.showScreen(Resources.display, returnTo);
        }
        // Cancel throws the edit away, and an OK with unchanged text does not notify the listener.
        if (c == OK && !value.equals(text)) {
            text = value;
            notifyChanged();
        }
    }
}
