package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import lanrafen.app.SocioCell;

import org.junit.Test;

/** The settings job: pages that follow the checkboxes, and save. */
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

    static class Back extends BaseScreen {
        public void init() {
        }

        public void run() {
        }
    }

    @Test
    public void pagesFollowCheckboxesAndSaveStoresThem() throws Exception {
        Resources.display = Emu.display();
        new StorageTest().freshStores();
        Profile2 me = StorageTest.login(5);
        Journal older = new Journal((byte) 1);
        older.setKey("older");
        me.getDetails().get(0).addEntry(older);
        SettingsScreen screen = new SettingsScreen(new Back());
        BaseScreen.currentScreen = screen;
        screen.init();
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

        OptionsManager s = SocioCell.settings;
        assertTrue(s.isAutoImport());
        assertTrue(s.isBluetoothServer());
        assertTrue(s.isAutoStart());
        assertEquals(150, s.getProfileLimit());
        ItemList2 own = me.getDetails().get(0);
        assertEquals(2, own.getItemCount());
        assertEquals("imports", own.getItem(1).getName());
        assertEquals(own.getItem(1).getId(), s.getImportFeedId());
        assertNotNull(SocioCell.dataStore.loadLog(s.getImportFeedId()));

        // opened again, the stored feed is the one chosen
        screen = new SettingsScreen(new Back());
        screen.init();
        assertEquals(1, ((SelectableMenu) field(screen, "feedList")).getSelectedIndex());
        assertEquals(6, ((PageSwitcher) field(screen, "settingsList")).getItemCount(1));
    }
}
