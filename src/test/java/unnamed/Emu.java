package unnamed;

import java.io.File;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import server.AppServer;

/**
 * Boots MicroEmulator without a window (its Headless front end, memory RMS unless told
 * "--rms file") in this JVM, once, with either a blank MIDlet (for toolkit tests) or the app itself.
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

    /** Starts lanrafen.app.SocioCell, with the emulator's options, and returns it. */
    public static MIDlet app(String... options) {
        return boot("lanrafen.app.SocioCell", options);
    }

    static synchronized MIDlet boot(String midletClass, String... options) {
        if (midlet != null)
            return midlet;
        System.setProperty("java.awt.headless", "true");
        java.util.List<String> args = new java.util.ArrayList<>(java.util.Arrays.asList("--appclassloader", "system"));
        args.addAll(java.util.Arrays.asList(options));
        args.add(midletClass);
        Headless.main(args.toArray(new String[0]));
        for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == null; i++)
            pause(50);
        midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet == null)
            throw new IllegalStateException("the emulator did not start " + midletClass);
        return midlet;
    }

    /**
     * Starts the server stand-in on a free loopback port (its data in dir, or in memory when
     * null), points the app's HTTP at it, then starts the app and waits for its register screen.
     */
    public static AppServer appWithServer(File dir) throws Exception {
        AppServer server = new AppServer(dir);
        server.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.port());
        app();
        registerScreen();
        return server;
    }

    /** Waits until the start has made its register screen current and shown the screen's form. */
    public static RegisterScreen registerScreen() throws Exception {
        await("register screen", () -> BaseScreen.currentScreen instanceof RegisterScreen
                && BaseScreen.current == ScreensTest.get(BaseScreen.currentScreen, "registerForm"));
        return (RegisterScreen) BaseScreen.currentScreen;
    }

    /** Waits until loadMain has made a home menu current and shown its menu. */
    public static HomeMenu homeMenu() throws Exception {
        await("home menu", () -> BaseScreen.currentScreen instanceof HomeMenu
                && BaseScreen.current == HomeMenuTest.menu((HomeMenu) BaseScreen.currentScreen));
        return (HomeMenu) BaseScreen.currentScreen;
    }

    public interface Check {
        boolean ok() throws Exception;
    }

    /**
     * Waits up to 15 s for the condition. A check that fails while an app's thread changes what it
     * reads (a list being rebuilt) is tried again; only the last try's failure is thrown.
     */
    public static void await(String what, Check c) throws Exception {
        for (int i = 0; i < 150; i++) {
            try {
                if (c.ok())
                    return;
            } catch (RuntimeException e) {
            }
            Thread.sleep(100);
        }
        if (!c.ok())
            throw new AssertionError("timed out waiting for " + what);
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
