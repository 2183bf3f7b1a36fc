package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import lanrafen.app.SocioCell;

import org.junit.Test;

/** The start job: register screen without an account, home menu with one; pause and resume. */
public class AppStartTest {
    static void restart(MIDlet app) throws Exception {
        SocioCell.timer.cancel();
        SocioCell.timer = null;
        SocioCell.eventBatch = null;
        SocioCell.worker = null;
        BaseScreen.currentScreen = null;
        startApp(app);
    }

    static void startApp(MIDlet app) throws Exception {
        Method start = SocioCell.class.getDeclaredMethod("startApp");
        start.setAccessible(true);
        start.invoke(app);
    }

    /**
     * Starts the app, leaves behind what a registration stores (the own profile "Dora", id 7, and
     * the account) and starts it again: the home menu it opens.
     */
    static HomeMenu home() throws Exception {
        MIDlet app = Emu.app();
        Emu.registerScreen();
        SocioCell.settings.setAutoConnect(false);
        SocioCell.settings.setIdRange(100, 200);
        SocioCell.dataStore.save(StorageTest.newProfile(7, "Dora"));
        SocioCell.dataStore.flush();
        Account account = new Account();
        account.setUserName("dora");
        account.setPassword("pw12");
        account.setProfileId(7);
        SocioCell.profileStore.setAccount(account);
        SocioCell.eventBatch.onDeviceSeen(99);
        ((SocioCell) app).shutdown();
        restart(app);
        return (HomeMenu) BaseScreen.currentScreen;
    }

    @Test
    public void startsOnRegisterThenHomeWithStoredAccount() throws Exception {
        MIDlet app = Emu.app();
        Emu.registerScreen();

        HomeMenu home = home();
        assertEquals("Dora", SocioCell.profileStore.getOwnProfile().getName());
        assertEquals("dora", SocioCell.profileStore.getAccount().getUserName());
        assertTrue(SocioCell.eventBatch.hasPending());
        assertEquals(100, SocioCell.settings.nextId());

        // a pause drops the screen's form, the resume builds it again
        Object shown = BaseScreen.current;
        ((SocioCell) app).pauseApp();
        assertTrue(home.finished);
        startApp(app);
        assertFalse(home.finished);
        assertSame(home, BaseScreen.currentScreen);
        assertNotSame(shown, BaseScreen.current);
    }
}
