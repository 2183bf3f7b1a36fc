package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots MicroEmulator without a window (its Headless front end, memory RMS) in this JVM, once,
 * with either a blank MIDlet (for toolkit tests) or the app itself.
 */
public class Emu {
    /** A MIDlet that does nothing: it only gives the tests a Display. */
    public static class Blank extends MIDlet {
        protected void startApp() {
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    private static MIDlet midlet;

    /** The Display of the blank test MIDlet. */
    public static Display display() {
        return Display.getDisplay(boot(Blank.class.getName()));
    }

    /** Starts lanrafen.app.SocioCell and returns it. */
    public static MIDlet app() {
        return boot("lanrafen.app.SocioCell");
    }

    static synchronized MIDlet boot(String midletClass) {
        if (midlet != null)
            return midlet;
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] { "--appclassloader", "system", midletClass });
        for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == null; i++)
            pause(50);
        midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet == null)
            throw new IllegalStateException("the emulator did not start " + midletClass);
        return midlet;
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
