package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import lanrafen.app.SocioCell;

import org.junit.Test;

/** The memory job: pages of the people stored on the phone. */
public class MemoryScreenTest {
    @Test
    public void pagesThroughStoredProfiles() throws Exception {
        Resources.display = Emu.display();
        new StorageTest().freshStores();
        StorageTest.login(5);
        for (int i = 0; i < 14; i++)
            SocioCell.dataStore.save(StorageTest.newProfile(100 + i, "p" + i));
        SocioCell.dataStore.flush();

        RecordBrowser browser = new RecordBrowser();
        BaseScreen.currentScreen = browser;
        browser.init();
        Field f = RecordBrowser.class.getDeclaredField("peopleList");
        f.setAccessible(true);
        ItemForm page = (ItemForm) f.get(browser);
        // 15 profiles, no item for the index record: a page of 11, then the other 4
        assertEquals(11, page.size());
        browser.commandAction(SocioCell.nextCommand, null);
        assertEquals(4, page.size());
    }
}
