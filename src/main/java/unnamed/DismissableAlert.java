/*
 * Full-screen alert that dismisses itself by sending dismissCommand to its command listener. This
 * happens on any key or pointer press, and when the DelayedRunner started at each showNotify
 * fires. shownAt stamps the moment of each show and hide, and the static helpers give outside code
 * access to that stamp and to dismiss.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DismissableAlert extends BaseForm {
    public static final Command dismissCommand
        = new Command("Dismiss", Command.OK, 0);
    private int timeoutMs = 5000;
    private boolean autoDismiss = true;
    private long shownAt;
    private Image image;
    
    public DismissableAlert(Display display, Style style) {
        super(null, false, style);
    }
    
    public void keyPressed(int key) {
        if (autoDismiss)
            dismiss();
    }
    
    public void pointerPressed(int x, int y) {
        if (autoDismiss)
            dismiss();
    }
    
    public void showNotify() {
        super.showNotify();
        // shownAt is also reset on hide, so once the alert has been hidden the stamp handed to the
        // runner no longer matches the field.
        shownAt = System.currentTimeMillis();
        if (timeoutMs > 0)
            new DelayedRunner(this, timeoutMs, shownAt).start();
    }
    
    public void hideNotify() {
        super.hideNotify();
        shownAt = System.currentTimeMillis();
    }
    
    private void dismiss() {
        // With no listener set, a dismiss does nothing.
        CommandListener listener = getCommandListener();
        if (listener != null)
            listener.commandAction(dismissCommand, this);
    }
    
    public void setImage(Image image) {
        this.image = image;
    }
    
    protected void paintImage(Graphics graphics) {
        // The image is drawn centred on the form, and nothing is drawn when no image is set.
        if (image != null)
            graphics.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
    }
    
    static long getShownAt(DismissableAlert alert) {
        return alert.shownAt;
    }
    
    static void triggerDismiss(DismissableAlert alert) {
        alert.dismiss();
    }
}
