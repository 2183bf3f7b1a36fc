package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import lanrafen.app.SocioCell;

import org.junit.Test;

import server.AppServer;

/**
 * The memory job from the home menu, against the server stand-in: pages of the people stored on
 * the phone, forward and back; a search that first needs the connect menu; random; invite.
 */
public class MemoryScreenTest {
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void pagesSearchRandomAndInvite() throws Exception {
        // the server knows p0 .. p4 (profile files in its data folder)
        File data = Files.createTempDirectory("memory").toFile();
        new File(data, "profile").mkdirs();
        for (int i = 0; i < 5; i++)
            Files.write(new File(data, "profile/" + (500 + i)).toPath(),
                    StorageTest.newProfile(500 + i, "p" + i).toBytes());
        AppServer server = Emu.appWithServer(data);
        RegisterScreen rs = (RegisterScreen) BaseScreen.currentScreen;
        rs.userNameField.setText("dora");
        rs.passwordField.setText("pw1234");
        rs.realNameField.setText("Dora");
        rs.commandAction(SocioCell.okCommand, null);
        Emu.await("name check", () -> rs.submitted);
        rs.commandAction(SocioCell.okCommand, null);
        HomeMenu home = Emu.homeMenu();

        // 15 profiles on the phone: a page of 11, the other 4, then back
        for (int i = 0; i < 14; i++)
            SocioCell.dataStore.save(StorageTest.newProfile(100 + i, "q" + i));
        SocioCell.dataStore.flush();
        HomeMenuTest.menu(home).setSelected(7, true);
        home.commandAction(SocioCell.enterCommand, null);
        RecordBrowser browser = (RecordBrowser) BaseScreen.currentScreen;
        ItemForm page = (ItemForm) field(browser, "peopleList");
        assertEquals(11, page.size());
        browser.commandAction(SocioCell.nextCommand, null);
        assertEquals(4, page.size());
        browser.commandAction(SocioCell.previousCommand, null);
        assertEquals(11, page.size());

        // search without a server connection: the connect menu first, then the results
        SocioCell.worker.stop();
        SocioCell.worker = null;
        browser.commandAction(SocioCell.searchCommand, null);
        final SearchScreen search = (SearchScreen) BaseScreen.currentScreen;
        ((FormItem) field(search, "queryField")).setText("p1");
        search.commandAction(SocioCell.searchCommand, null);
        SettingsScreenTest.pick(0, SocioCell.okCommand);
        assertSame(search, BaseScreen.currentScreen);
        final ItemForm results = (ItemForm) field(search, "form");
        Emu.await("results", () -> "p1".equals(((IconLabel) results.items.getItemAt(1)).getText()));
        assertEquals(2, results.size());

        // random: everybody on the server, a page at most
        search.commandAction(SocioCell.backCommand, null);
        ((RecordBrowser) BaseScreen.currentScreen).commandAction(SocioCell.randomCommand, null);
        final SearchScreen random = (SearchScreen) BaseScreen.currentScreen;
        Emu.await("random people", () -> ((ItemForm) field(random, "form")).size() == 7);

        random.commandAction(SocioCell.backCommand, null);
        ((RecordBrowser) BaseScreen.currentScreen).commandAction(SocioCell.inviteCommand, null);
        assertTrue(BaseScreen.currentScreen instanceof InviteScreen);
        server.stop();
    }
}
