/*
 * Drives the home menu that AppStartTest.home() reaches by selecting entries and calling
 * commandAction directly, then checks which screen or form becomes current.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import lanrafen.app.SocioCell;

import org.junit.Test;

/** The home menu job: each entry opens its screen; refresh builds the menu again; logout. */
public class HomeMenuTest {
    /**
     * The menu field is private, so it is read by reflection, and it is read afresh after every
     * command because refresh replaces the object.
     */
    static ChoiceScreen menu(HomeMenu home) throws Exception {
        Field f = HomeMenu.class.getDeclaredField("menu");
        f.setAccessible(true);
        return (ChoiceScreen) f.get(home);
    }

    @Test
    public void entriesOpenTheirScreensAndLogoutForgetsTheAccount() throws Exception {
        HomeMenu home = AppStartTest.home();
        Class[] screens = { ProfileScreen.class, PostEditorScreen.class, FriendListScreen.class,
                ChatScreen.class, PeopleScreen.class, FeedScreen.class, SettingsScreen.class,
                RecordBrowser.class, FileBrowser.class };
        // Each pass returns to home, selects entry i and sends enter. The current screen must then
        // be of the class at position i, and the menu must no longer be current.
        for (int i = 0; i < screens.length; i++) {
            BaseScreen.currentScreen.switchTo(home);
            menu(home).setSelected(i, true);
            home.commandAction(SocioCell.enterCommand, null);
            assertEquals(screens[i], BaseScreen.currentScreen.getClass());
            assertFalse(BaseScreen.current == menu(home));
        }
        BaseScreen.currentScreen.switchTo(home);
        ChoiceScreen before = menu(home);
        home.commandAction(SocioCell.refreshCommand, null);
        assertNotSame(before, menu(home));
        assertSame(menu(home), BaseScreen.current);
        // After refresh the new menu is current and its selection is index 4, not 8, the last
        // index chosen in the loop.
        assertEquals(4, menu(home).getSelectedIndex());

        // logout forgets the account in the stored settings and ends the app
        home.commandAction(SocioCell.logoutCommand, null);
        // A fresh OptionsManager no longer finds an account, while the cached profile with id 7
        // survives the logout.
        assertNull(new OptionsManager().getAccount());
        assertEquals("Dora", new DataCache().loadProfile(7).getName());
    }
}
