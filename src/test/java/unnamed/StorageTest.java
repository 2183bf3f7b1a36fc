/*
 * Tests that profiles and journals read back unchanged from their byte form, that the settings
 * hand out object ids from a fixed range, and that the data cache writes pending records to the
 * record stores, merges copies, and trims the profile store without losing protected records.
 * Before each test, freshStores deletes the four record stores and then puts new managers on
 * SocioCell's static fields. login and newProfile build the own profile that most tests start
 * from.
 */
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
                // Deleting a store that does not exist throws; the empty catch ignores that, so a
                // first run and later runs start alike.
                RecordStore.deleteRecordStore(names[i]);
            } catch (Exception e) {
            }
        }
        // Built only after the deletes, so the new managers start from empty stores and not from
        // records left by an earlier test.
        SocioCell.settings = new OptionsManager();
        SocioCell.eventBatch = new EventBatch();
        SocioCell.locationState = new LocationState();
        SocioCell.pendingRequests = new RequestTable();
        SocioCell.profileStore = new ProfileManager();
        SocioCell.dataStore = new DataCache();
        // A wide range of 1000 ids, so objects created in a test get ids without running out;
        // idRangeHandsOutIdsUntilEmpty sets its own narrow range.
        SocioCell.settings.setIdRange(1000, 2000);
    }

    /**
     * Wraps the bytes from toBytes so the stream constructors can read them back.
     */
    static DataInputStream in(byte[] bytes) {
        return new DataInputStream(new ByteArrayInputStream(bytes));
    }

    /** A profile as the server sends it to a new user: one empty journal list. */
    static PersonProfile newProfile(long id, String name) throws IOException {
        return ScreensTest.profile(id, name, null);
    }

    /** Logs in as profile id: stores it and loads it as the own profile. */
    static PersonProfile login(long id) throws IOException {
        // The profile is saved first; getOwnProfile is then expected to find it through the
        // account's profile id, and later changes go to the returned object.
        SocioCell.dataStore.save(newProfile(id, "me"));
        Account account = new Account();
        account.setUserName("me");
        account.setPassword("secret");
        account.setProfileId(id);
        SocioCell.profileStore.setAccount(account);
        return SocioCell.profileStore.getOwnProfile();
    }

    @Test
    public void profileAndJournalReadBackEqual() throws IOException {
        PersonProfile me = login(5);
        // The journal draws its id from the settings' range, so here it gets one from 1000 up.
        Journal log = new Journal((byte) 1);
        log.setName("my log");
        me.getJournalLists().get(0).addEntry(log);
        Entry photo = new Entry(1, "sunset");
        log.addEntry(photo);
        // A copy of photo: the read-back checks expect it to keep photo's id and to carry 5, the
        // logged-in profile's id, as primary id.
        log.addEntry(new Entry(photo, "copy"));
        me.setEmail("hi there");
        me.setPicture(new Entry(1, 77));
        AttributeGroup links = new AttributeGroup(me, true);
        links.setName("contact");
        me.getLinks().add(links);
        Attribute phone = new Attribute(links);
        phone.setName("phone");
        phone.setValue("123");
        links.addItem(phone);
        FriendGroup friends = new FriendGroup(me);
        friends.setTitle("school");
        friends.addEntry(new ProfileEntry(friends, "ann", 42));
        me.getFriendGroups().add(friends);

        // Reading the bytes back and writing them again must give the same bytes, so a field that
        // is written but not read, or read in another order, makes the arrays differ.
        PersonProfile back = new PersonProfile(in(me.toBytes()));
        assertArrayEquals(me.toBytes(), back.toBytes());
        assertEquals(5, back.getId());
        assertEquals(me.getTimestamp(), back.getTimestamp());
        assertEquals("hi there", back.getEmail());
        assertEquals(77, back.getPicture().getId());
        assertEquals("123", back.getLinks().get(0).getItem(0).getValue());
        assertEquals(42, back.getFriendGroups().getGroup(0).getEntry(0).getProfileId());
        // The profile keeps only a reference to the journal, with its id and name; the entries are
        // checked through the journal's own byte form below.
        JournalRef ref = back.getJournalLists().get(0).getItem(0);
        assertEquals(log.getId(), ref.getId());
        assertEquals("my log", ref.getName());

        Journal logBack = new Journal(in(log.toBytes()));
        assertArrayEquals(log.toBytes(), logBack.toBytes());
        assertEquals(2, logBack.entryCount());
        assertEquals("sunset", logBack.getEntry(0).getTitle());
        assertEquals(photo.getId(), logBack.getEntry(1).getId());
        assertEquals(5, logBack.getEntry(1).getPrimaryId());
    }

    @Test
    public void idRangeHandsOutIdsUntilEmpty() throws IOException {
        // The range 10 to 13 yields three ids, 10, 11 and 12, so its end is not handed out; three
        // remaining ids already count as low.
        SocioCell.settings.setIdRange(10, 13);
        assertTrue(SocioCell.settings.isLowOnIds());
        Journal a = new Journal((byte) 1);
        assertEquals(10, a.getId());
        assertEquals(11, new Journal((byte) 1).getId());
        assertEquals(1, SocioCell.settings.remainingIds());
        assertEquals(12, SocioCell.settings.nextId());
        assertEquals(0, SocioCell.settings.remainingIds());
        // A new range replaces the used-up one and ids restart at its start, 500; 500 ids are not
        // low.
        SocioCell.settings.setIdRange(500, 1000);
        assertFalse(SocioCell.settings.isLowOnIds());
        assertEquals(500, new Journal((byte) 1).getId());
    }

    @Test
    public void savedRecordsSurviveFlushAndMergeOnSave() throws IOException {
        login(5);
        Journal log = new Journal((byte) 1);
        log.setName("log");
        // Creating and changing the journal leaves it pending in the cache until flush writes it.
        log.addEntry(new Entry(0, "first"));
        SocioCell.dataStore.flush();
        assertFalse(SocioCell.dataStore.hasPending());

        // a copy from elsewhere with another entry is merged into the stored one
        Journal other = new Journal(in(log.toBytes()));
        // The copy has log's id; after the flush the stored journal holds both entries, with the
        // copy's new one last.
        other.addEntry(new Entry(0, "second"));
        SocioCell.dataStore.flush();

        // A fresh DataCache has nothing in memory, so everything it finds was read from the record
        // stores.
        DataCache reopened = new DataCache();
        Journal stored = reopened.loadJournal(log.getId());
        assertEquals(2, stored.entryCount());
        assertEquals("second", stored.getEntry(1).getTitle());
        assertEquals(5, reopened.loadProfile(5).getId());
        // An id that was never saved gives null, not an exception.
        assertNull(reopened.loadJournal(999999));
        assertTrue(reopened.feedContains(log.getId()));
    }

    @Test
    public void trimKeepsProtectedRecords() throws Exception {
        PersonProfile me = login(5);
        // Profile 8 is not linked from the own profile, so trimming may drop it; profile 9 becomes
        // protected through the friend group added next.
        SocioCell.dataStore.save(newProfile(8, "stranger"));
        FriendGroup friends = new FriendGroup(me);
        friends.setTitle("friends");
        friends.addEntry(new ProfileEntry(friends, "bob", 9));
        me.getFriendGroups().add(friends);
        SocioCell.dataStore.save(newProfile(9, "bob"));
        // Six unprotected profiles, ids 100 to 105, make nine stored in all, more than twice the
        // limit of four.
        for (int i = 0; i < 6; i++)
            SocioCell.dataStore.save(newProfile(100 + i, "x"));
        SocioCell.settings.setProfileLimit(4);
        SocioCell.settings.saveOptions();

        // the background task writes, then trims, one unit per run
        MemoryTrimTask task = new MemoryTrimTask(SocioCell.dataStore);
        // The test expects forty runs to finish both the writing and the trimming.
        for (int i = 0; i < 40; i++)
            task.run();

        // At most four profiles may remain, and they must include the own profile 5 and the friend
        // 9.
        RecordDatabase db = DataCache.getProfileDbOf(SocioCell.dataStore);
        assertTrue(db.getCount() <= 4);
        assertTrue(db.containsId(5));
        assertTrue(db.containsId(9));
        assertFalse(SocioCell.dataStore.hasPending());
        DataCache reopened = new DataCache();
        assertEquals("bob", reopened.loadProfile(9).getName());
        // 8 was unprotected and was trimmed, so a reopened cache no longer finds it.
        assertNull(reopened.loadProfile(8));
    }
}
