/*
 * Shows a form that goes back to the screen displayed before it once autoBackLimit milliseconds
 * have passed since it was last shown, checked on every tick. Adding a command takes the shared
 * back command off, and removing commands until none are counted puts it back. Once more than one
 * added command is counted, the timeout is switched off, and nothing in the form turns it back on.
 * On first show a set title is moved into a left-aligned header label. Any command goes back and
 * clears returnScreen, so later calls and ticks do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Form with an optional header item that returns to the previous screen
 * after a timeout.
 */
public class AutoBackForm extends BaseForm implements CommandListener {
    public static final Command backCommand = Resources.backCommand;

    // Milliseconds shown before going back; -2 (set once a second command is added) never.
    private int autoBackLimit = 5000;
    private long shownAt;
    private IconLabel headerItem;
    private ProgressBar overlay;
    protected Displayable returnScreen;
    private int commandCount;
    private Style defaultHeaderStyle;

    public void addCommand(Command command) {
        super.removeCommand(backCommand);
        super.addCommand(command);
        if (++commandCount > 1)
            autoBackLimit = -2;
    }

    public void removeCommand(Command command) {
        super.removeCommand(command);
        if (--commandCount == 0)
            super.addCommand(backCommand);
    }

    /**
     * A null listener installs this form itself, so commands still reach commandAction and go
     * back.
     */
    public void setCommandListener(CommandListener commandListener) {
        if (commandListener == null)
            super.setCommandListener(this);
        else
            super.setCommandListener(commandListener);
    }

    private void setHeader(String text, Image icon, Style style) {
        headerItem = style == null
            ? new IconLabel(text, icon) : new IconLabel(text, icon, style);
        headerItem.align = IconLabel.LEFT;
        items.addItem(headerItem);
    }

    public void setHeaderText(String text) {
        setHeaderTextWithStyle(text, null);
    }

    /**
     * A null style falls back to the default header style. An existing header is restyled only
     * when some style is found, and the text is set in every case.
     */
    public void setHeaderTextWithStyle(String text, Style style) {
        if (style == null)
            style = defaultHeaderStyle;
        if (headerItem == null)
            setHeader(text, null, style);
        else if (style != null)
            headerItem.applyStyle(style);
        headerItem.setText(text);
    }

    public void onTick(long millis, DirtyRegion region) {
        super.onTick(millis, region);
        if (headerItem != null)
            headerItem.onTick(millis, region);
        if (overlay != null)
            overlay.onTick(millis, region);
        // Example: shown at 1000 and ticked at 6001 gives 5001 > 5000, so the form goes back.
        if (autoBackLimit != -2 && (millis - shownAt) > autoBackLimit)
            commandAction(backCommand, this);
    }

    public void commandAction(Command command, Displayable disp) {
        if (returnScreen == null)
            return;
        Displayable old = returnScreen;
        // Cleared before the old screen is shown, so a repeat tick or command returns early
        // instead of switching again.
        returnScreen = null;
        ScreenCanvas.showScreen(Resources.display, old);
    }

    public void showNotify() {
        // Reset on each show, so the timeout counts from the latest showNotify.
        shownAt = System.currentTimeMillis();
        if (headerItem == null && getTitle() != null) {
            setHeaderText(getTitle());
            setTitle(null);
        }
        if (returnScreen == null) {
            Displayable callerScreen = ScreenCanvas.
                getCurrentDisplayable(Resources.display);
            if (callerScreen != this && callerScreen != null)
                returnScreen = callerScreen;
        }
        super.showNotify();
    }

    public void setDefaultHeaderStyle(Style defaultHeaderStyle) {
        this.defaultHeaderStyle = defaultHeaderStyle;
    }
}
