package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

import lanrafen.app.SocioCell;

import org.junit.Before;
import org.junit.Test;

/** Records, their stream forms and the stores (RMS of the headless emulator). */
public class StorageTest {
    @Before
    public void freshStores() {
        Emu.display();
        String[] names = { "settings", "profile", "feed", "post" };
        for (int i = 0; i < names.length; i++) {
            try {
                RecordStore.deleteRecordStore(names[i]);
            } catch (Exception e) {
            }
        }
        SocioCell.settings = new OptionsManager();
        SocioCell.adSlots = new EventBatch();
        SocioCell.locationState = new LocationState();
        SocioCell.session = new RequestTable();
        SocioCell.profileStore = new ProfileManager();
        SocioCell.dataStore = new DataCache();
        SocioCell.settings.saveLocation(1000, 2000);
    }

    static DataInputStream in(byte[] bytes) {
        return new DataInputStream(new ByteArrayInputStream(bytes));
    }

    /** A profile as the server sends it to a new user: one empty journal list. */
    static Profile2 newProfile(long id, String name) throws IOException {
        return ScreensTest.profile(id, name, null);
    }

    /** Logs in as profile id: stores it and loads it as the own profile. */
    static Profile2 login(long id) throws IOException {
        SocioCell.dataStore.save(newProfile(id, "me"));
        Account account = new Account();
        account.setKey("me");
        account.setName("secret");
        account.setExpiry(id);
        SocioCell.profileStore.setProfile(account);
        return SocioCell.profileStore.getCatalog();
    }

    @Test
    public void profileAndJournalReadBackEqual() throws IOException {
        Profile2 me = login(5);
        Journal log = new Journal((byte) 1);
        log.setKey("my log");
        me.getDetails().get(0).addEntry(log);
        Entry photo = new Entry(1, "sunset");
        log.addEntry(photo);
        log.addEntry(new Entry(photo, "copy"));
        me.setEmail("hi there");
        me.setPicture(new Entry(1, 77));
        NamedEntryList links = new NamedEntryList(me, true);
        links.setName("contact");
        me.getLinks().add(links);
        Setting phone = new Setting(links);
        phone.setName("phone");
        phone.setValue("123");
        links.addItem(phone);
        Feed friends = new Feed(me);
        friends.setTitle("school");
        friends.addEntry(new ProfileEntry(friends, "ann", 42));
        me.getPhotos().add(friends);

        Profile2 back = new Profile2(in(me.toBytes()));
        assertArrayEquals(me.toBytes(), back.toBytes());
        assertEquals(5, back.getId());
        assertEquals(me.getTimestamp(), back.getTimestamp());
        assertEquals("hi there", back.getEmail());
        assertEquals(77, back.getPicture().getId());
        assertEquals("123", back.getLinks().get(0).getItem(0).getValue());
        assertEquals(42, back.getPhotos().getFeed(0).getEntry(0).getCreatedAt());
        Note note = back.getDetails().get(0).getItem(0);
        assertEquals(log.getId(), note.getId());
        assertEquals("my log", note.getName());

        Journal logBack = new Journal(in(log.toBytes()));
        assertArrayEquals(log.toBytes(), logBack.toBytes());
        assertEquals(2, logBack.entryCount());
        assertEquals("sunset", logBack.getEntry(0).getTitle());
        assertEquals(photo.getId(), logBack.getEntry(1).getId());
        assertEquals(5, logBack.getEntry(1).getPrimaryId());
    }

    @Test
    public void idRangeHandsOutIdsUntilEmpty() throws IOException {
        SocioCell.settings.saveLocation(10, 13);
        assertTrue(SocioCell.settings.hasPendingCoordinates());
        Journal a = new Journal((byte) 1);
        assertEquals(10, a.getId());
        assertEquals(11, new Journal((byte) 1).getId());
        assertEquals(1, SocioCell.settings.remainingIds());
        assertEquals(12, SocioCell.settings.nextId());
        assertEquals(0, SocioCell.settings.remainingIds());
        SocioCell.settings.saveLocation(500, 1000);
        assertFalse(SocioCell.settings.hasPendingCoordinates());
        assertEquals(500, new Journal((byte) 1).getId());
    }

    @Test
    public void savedRecordsSurviveFlushAndMergeOnSave() throws IOException {
        login(5);
        Journal log = new Journal((byte) 1);
        log.setKey("log");
        log.addEntry(new Entry(0, "first"));
        SocioCell.dataStore.flush();
        assertFalse(SocioCell.dataStore.hasPending());

        // a copy from elsewhere with another entry is merged into the stored one
        Journal other = new Journal(in(log.toBytes()));
        other.addEntry(new Entry(0, "second"));
        SocioCell.dataStore.flush();

        DataCache reopened = new DataCache();
        Journal stored = reopened.loadLog(log.getId());
        assertEquals(2, stored.entryCount());
        assertEquals("second", stored.getEntry(1).getTitle());
        assertEquals(5, reopened.loadProfile(5).getId());
        assertNull(reopened.loadLog(999999));
        assertTrue(reopened.feedContains(log.getId()));
    }

    @Test
    public void trimKeepsProtectedRecords() throws Exception {
        Profile2 me = login(5);
        SocioCell.dataStore.save(newProfile(8, "stranger"));
        Feed friends = new Feed(me);
        friends.setTitle("friends");
        friends.addEntry(new ProfileEntry(friends, "bob", 9));
        me.getPhotos().add(friends);
        SocioCell.dataStore.save(newProfile(9, "bob"));
        for (int i = 0; i < 6; i++)
            SocioCell.dataStore.save(newProfile(100 + i, "x"));
        SocioCell.settings.setProfileLimit(4);
        SocioCell.settings.saveOptions();

        // the background task writes, then trims, one unit per run
        MemoryTrimTask task = new MemoryTrimTask(SocioCell.dataStore);
        for (int i = 0; i < 40; i++)
            task.run();

        RecordDatabase db = DataCache.getProfileDbOf(SocioCell.dataStore);
        assertTrue(db.getCount() <= 4);
        assertTrue(db.containsId(5));
        assertTrue(db.containsId(9));
        assertFalse(SocioCell.dataStore.hasPending());
        DataCache reopened = new DataCache();
        assertEquals("bob", reopened.loadProfile(9).getName());
        assertNull(reopened.loadProfile(8));
    }
}
