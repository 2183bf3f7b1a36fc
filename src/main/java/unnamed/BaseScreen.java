package unnamed;

import javax.microedition.lcdui.Displayable;

/**
 * A screen controller. init() builds its form and shows it, close() tears it down and sets
 * finished. One screen is current at a time: switchTo tears the current one down and starts the
 * next.
 */
public abstract class BaseScreen {
    /** The screen now running. */
    public static BaseScreen currentScreen;
    /** The Displayable that show() displayed last. */
    public static Displayable current;
    /** Set by close(); tasks that finish after teardown check it. */
    public boolean finished;

    public abstract void init();

    public abstract void close();

    /**
     * Displays d (a form through the shared canvas) and remembers it as current.
     */
    public static void show(Displayable d) {
        current = d;
        ScreenCanvas.showScreen(Resources.display, d);
    }

    /**
     * Switches screens: runs the current screen's close() (unless it is next), makes next current and
     * calls its init().
     */
    public void switchTo(BaseScreen next) {
        BaseScreen old = currentScreen;
        // Going back to the screen still current (as ConnectMenu does) shows it again, kept.
        if (old != null && old != next) {
            old.close();
        }
        currentScreen = next;
        next.init();
    }

    /**
     * Rebuilds this screen.
     */
    public void refresh() {
        close();
        init();
    }
}
