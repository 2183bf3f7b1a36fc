package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.microedition.lcdui.CommandListener;

import lanrafen.app.SocioCell;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The settings job from the home menu: pages that follow the checkboxes, save, clear memory, the
 * source folder picked in the file browser, the connect menu. The later cases start from the
 * settings the first one saved (auto import on, the second feed chosen).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsScreenTest {
    static Object field(Object o, String name) throws Exception {
        Field f = SettingsScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void mark(SettingsScreen s, String box, boolean on) throws Exception {
        SelectableMenu m = (SelectableMenu) field(s, box);
        m.setSelected(0, on);
        s.onItemChanged(m);
    }

    static SettingsScreen open(HomeMenu home) throws Exception {
        BaseScreen.currentScreen.switchTo(home);
        HomeMenuTest.menu(home).setSelected(6, true);
        home.commandAction(SocioCell.enterCommand, null);
        return (SettingsScreen) BaseScreen.currentScreen;
    }

    /** Picks entry i of the list shown (a ChoiceScreen) with command c. */
    static void pick(int i, javax.microedition.lcdui.Command c) {
        ChoiceScreen list = (ChoiceScreen) BaseScreen.current;
        list.setSelected(i, true);
        list.getCommandListener().commandAction(c, list);
    }

    @Test
    public void pagesSaveClearMemorySourceFolderAndConnectMenu() throws Exception {
        File dir = Files.createTempDirectory("settings").toFile();
        new File(dir, ".microemulator/filesystem/root1/photos").mkdirs();
        System.setProperty("user.home", dir.getPath());
        HomeMenu home = AppStartTest.home();
        PersonProfile me = SocioCell.profileStore.getOwnProfile();
        Journal older = new Journal((byte) 1);
        older.setName("older");
        me.getJournalLists().get(0).addEntry(older);
        SettingsScreen screen = open(home);
        PageSwitcher pages = (PageSwitcher) field(screen, "settingsList");
        assertEquals(8, pages.getItemCount(0));
        assertEquals(3, pages.getItemCount(1));

        // on: source folder, delete box and feed choice
        mark(screen, "autoImportItem", true);
        assertEquals(6, pages.getItemCount(1));
        mark(screen, "autoImportItem", false);
        assertEquals(3, pages.getItemCount(1));
        mark(screen, "bluetoothServerItem", true);
        assertEquals(9, pages.getItemCount(0));
        mark(screen, "bluetoothServerItem", false);
        assertEquals(8, pages.getItemCount(0));

        mark(screen, "autoImportItem", true);
        SelectableMenu feeds = (SelectableMenu) field(screen, "feedList");
        feeds.setSelected(1, true);
        screen.onItemChanged(feeds);
        assertEquals(7, pages.getItemCount(1));
        mark(screen, "bluetoothServerItem", true);
        mark(screen, "autoStartItem", true);
        ((FormItem) field(screen, "newFeedField")).setText("imports");
        ((FormItem) field(screen, "profilesField")).setText("150");
        screen.commandAction(SocioCell.saveCommand, null);
        assertSame(home, BaseScreen.currentScreen);

        OptionsManager s = SocioCell.settings;
        assertTrue(s.isAutoImport());
        assertTrue(s.isBluetoothServer());
        assertTrue(s.isAutoStart());
        assertEquals(150, s.getProfileLimit());
        JournalList own = me.getJournalLists().get(0);
        assertEquals(2, own.getItemCount());
        assertEquals("imports", own.getItem(1).getName());
        assertEquals(own.getItem(1).getId(), s.getImportFeedId());
        assertNotNull(SocioCell.dataStore.loadJournal(s.getImportFeedId()));

        // opened again: the stored feed is the one chosen, auto-start shown once
        screen = open(home);
        assertEquals(1, ((SelectableMenu) field(screen, "feedList")).getSelectedIndex());
        pages = (PageSwitcher) field(screen, "settingsList");
        assertEquals(6, pages.getItemCount(1));
        assertEquals(9, pages.getItemCount(0));

        // clear memory: the people stored go, the own profile stays
        SocioCell.dataStore.save(StorageTest.newProfile(100, "Zoe"));
        SocioCell.dataStore.flush();
        screen.onCommand(SocioCell.enterCommand, (Item) field(screen, "clearMemoryItem"));
        SocioCell.dataStore.flush();
        assertNull(SocioCell.dataStore.loadProfile(100));
        assertEquals("Dora", SocioCell.dataStore.loadProfile(7).getName());

        // source folder: from the roots into root1/photos/, then OK
        screen.onCommand(SocioCell.enterCommand, (Item) field(screen, "sourceFolderItem"));
        pick(0, SocioCell.enterCommand);
        assertEquals("..", ((ChoiceScreen) BaseScreen.current).getItem(0).getText());
        pick(1, SocioCell.enterCommand);
        pick(0, SocioCell.okCommand);
        assertEquals("file:///root1/photos/", SocioCell.settings.getStoragePath());
        assertEquals("file:///root1/photos/", ((ButtonItem) field(screen, "sourceFolderItem")).getText());

        // connect menu: always connect starts the server worker, disconnect stops it (the worker
        // waits on a server that takes the request and does not answer)
        java.net.ServerSocket mute = new java.net.ServerSocket(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + mute.getLocalPort());
        screen.onCommand(SocioCell.enterCommand, (Item) field(screen, "connectItem"));
        pick(2, SocioCell.okCommand);
        assertTrue(s.isAutoConnect());
        assertNotNull(SocioCell.worker);
        assertTrue(BaseScreen.currentScreen instanceof HomeMenu);
        open(home).onCommand(SocioCell.enterCommand, (Item) field(BaseScreen.currentScreen, "connectItem"));
        pick(1, SocioCell.okCommand);
        assertFalse(s.isAutoConnect());
        assertNull(SocioCell.worker);
    }

    /** An emptied limit field keeps its stored value; the fields after it are saved too. */
    @Test
    public void savedWithAnEmptyLimitField() throws Exception {
        HomeMenu home = new HomeMenu();
        SettingsScreen screen = open(home);
        int profiles = SocioCell.settings.getProfileLimit();
        ((FormItem) field(screen, "profilesField")).setText("");
        ((FormItem) field(screen, "postsField")).setText("77");
        screen.commandAction(SocioCell.saveCommand, null);
        assertSame(home, BaseScreen.currentScreen);
        assertEquals(profiles, SocioCell.settings.getProfileLimit());
        assertEquals(77, SocioCell.settings.getPostLimit());
    }

    /** The new-feed field leaves the photo page when another feed is chosen, whatever page is shown. */
    @Test
    public void switchedAwayFromCreateNew() throws Exception {
        SettingsScreen screen = open(new HomeMenu());
        PageSwitcher pages = (PageSwitcher) field(screen, "settingsList");
        SelectableMenu feeds = (SelectableMenu) field(screen, "feedList");
        feeds.setSelected(feeds.size() - 1, true);
        screen.onItemChanged(feeds);
        assertEquals(7, pages.getItemCount(1));
        feeds.setSelected(0, true);
        screen.onItemChanged(feeds);
        assertEquals(6, pages.getItemCount(1));
        assertEquals(9, pages.getItemCount(0));
    }
}
