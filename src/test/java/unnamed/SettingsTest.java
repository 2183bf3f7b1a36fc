/*
 * Checks that settings written with saveOptions come back in a new OptionsManager, that
 * LocationState keeps only newer estimates per slot, that EventBatch.clear drops only what was
 * last serialized, and that RequestTable hands a result to the matching request at most once. The
 * @Before method resets the shared SocioCell fields, so each test starts with no stored settings,
 * an empty batch and empty location slots.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import lanrafen.app.SocioCell;

import org.junit.Before;
import org.junit.Test;

/** Settings, location estimates, the action batch and the request queue. */
public class SettingsTest {
    @Before
    public void freshSettings() {
        Emu.display();
        try {
            // The store may not exist yet; it must be gone before the OptionsManager below is
            // built, since a new OptionsManager loads what was saved.
            RecordStore.deleteRecordStore("settings");
        } catch (Exception e) {
        }
        SocioCell.settings = new OptionsManager();
        SocioCell.eventBatch = new EventBatch();
        SocioCell.locationState = new LocationState();
    }

    /**
     * Coordinates are held as raw double bits in long fields, so every estimate here has the same
     * position and differs only by type and time.
     */
    static LocationEstimate estimate(byte type, long time) {
        LocationEstimate e = new LocationEstimate();
        e.type = type;
        e.timestamp = time;
        e.latitude = Double.doubleToLongBits(48.5);
        e.longitude = Double.doubleToLongBits(9.25);
        return e;
    }

    /**
     * Serializes a packet so two batches can be compared byte for byte.
     */
    static byte[] bytes(Packet p) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        p.write(new DataOutputStream(b));
        return b.toByteArray();
    }

    @Test
    public void settingsSavedAndLoadedBack() throws IOException {
        OptionsManager s = SocioCell.settings;
        assertNull(s.getAccount());
        s.setAutoImport(true);
        s.setBluetoothServer(true);
        s.setPostLimit(77);
        s.setResolutionIndex(3);
        s.setImportFeedId(1234);
        s.setStoragePath("file:///root1/photos/");
        // The ids are consistent with an exclusive upper end: after 100 and then 101 are taken,
        // 200 - 102 leaves the 98 checked below.
        s.setIdRange(100, 200);
        assertEquals(100, s.nextId());
        Account a = new Account();
        a.setUserName("ann");
        a.setPassword("pw");
        a.setProfileId(55);
        s.setAccount(a);
        long now = System.currentTimeMillis();
        // The accepted IP estimate is later read back from the settings' own IP slot.
        assertTrue(SocioCell.locationState.offer(estimate(LocationEstimate.TYPE_IP, now)));
        assertTrue(s.isDirty());
        s.saveOptions();
        assertFalse(s.isDirty());
        SocioCell.eventBatch.flush();

        OptionsManager back = new OptionsManager();
        assertTrue(back.isAutoImport());
        assertTrue(back.isBluetoothServer());
        assertFalse(back.isAutoStart());
        assertEquals(77, back.getPostLimit());
        assertEquals(3, back.getResolutionIndex());
        assertEquals(1234, back.getImportFeedId());
        assertEquals("file:///root1/photos/", back.getStoragePath());
        assertEquals(101, back.nextId());
        assertEquals(98, back.remainingIds());
        assertEquals("ann", back.getAccount().getUserName());
        assertEquals(55, back.getAccount().getProfileId());
        LocationEstimate ip = back.getEstimate(OptionsManager.ESTIMATE_IP);
        assertEquals(now, ip.timestamp);
        assertEquals(LocationEstimate.TYPE_IP, ip.type);
        assertNull(back.getEstimate(OptionsManager.ESTIMATE_GPS));
        // The flushed batch is stored in the settings' slot 4 and must serialize to the same
        // bytes.
        EventBatch batch = (EventBatch) back.getObject(4);
        assertArrayEquals(bytes(SocioCell.eventBatch), bytes(batch));

        back.removeAccount(back.getAccount());
        back.saveOptions();
        assertNull(new OptionsManager().getAccount());
    }

    @Test
    public void adSlotsAcceptNewerAndRefuseStaleEstimates() {
        LocationState state = SocioCell.locationState;
        long now = System.currentTimeMillis();
        LocationEstimate gps = estimate(LocationEstimate.TYPE_GPS, now - 5000);
        assertTrue(state.offer(gps));
        assertSame(gps, state.gps);
        // Within one slot, an older time, the same time and a time an hour ahead are all refused.
        assertFalse(state.offer(estimate(LocationEstimate.TYPE_GPS, now - 6000)));
        assertFalse(state.offer(estimate(LocationEstimate.TYPE_GPS, now - 5000)));
        assertFalse(state.offer(estimate(LocationEstimate.TYPE_GPS, now + 3600000)));
        assertSame(gps, state.gps);
        // Bluetooth has its own slot, so a time older than the GPS fix is still taken.
        LocationEstimate bt = estimate(LocationEstimate.TYPE_BLUETOOTH, now - 1000);
        assertTrue(state.offer(bt));
        assertSame(bt, state.bluetooth);
        assertTrue(SocioCell.eventBatch.hasPending());
        // a new estimate is a GPS fix stamped now
        LocationEstimate fresh = new LocationEstimate();
        assertEquals(LocationEstimate.TYPE_GPS, fresh.type);
        // Stamped now, it is newer than the GPS fix from five seconds ago, so it is accepted.
        assertTrue(state.offer(fresh));
    }

    @Test
    public void batchClearKeepsWhatCameAfterSending() throws IOException {
        EventBatch batch = SocioCell.eventBatch;
        assertFalse(batch.hasPending());
        batch.markSaved(1);
        batch.onDeviceSeen(2);
        byte[] sent = bytes(batch);
        // Added after the serialization, so the clear below must keep it.
        batch.addAdView(3);
        batch.clear();
        assertTrue(batch.hasPending());
        // Still pending: the ad view has not been part of a serialized batch yet.
        batch.clear();
        assertTrue(batch.hasPending());
        bytes(batch);
        batch.clear();
        assertFalse(batch.hasPending());
        // Two recorded actions give 36 bytes in all.
        assertEquals(4 + 4 + 8 + 4 + 8 + 4 + 4, sent.length);
    }

    /**
     * Records every result it gets and writes nothing, so only delivery is checked.
     */
    static class Probe extends PendingRequest {
        Vector results = new Vector();

        Probe(long id) {
            super(id);
        }

        public void onFired(Worker source, Object result) {
            results.addElement(result);
        }

        public void write(DataOutputStream out) {
        }
    }

    @Test
    public void queueDeliversToTheRightRequestOnce() {
        RequestTable queue = new RequestTable();
        Probe a = new Probe(1);
        Probe b = new Probe(2);
        queue.put(1, a);
        queue.put(2, b);
        queue.deliverResult(null, 1, "one");
        // The first delivery takes entry 1 out of the table; the repeat and the unknown id 3 reach
        // nobody.
        queue.deliverResult(null, 1, "again");
        queue.deliverResult(null, 3, "nobody");
        assertEquals(1, a.results.size());
        assertEquals("one", a.results.elementAt(0));
        assertEquals(0, b.results.size());
        queue.remove(2);
        queue.deliverResult(null, 2, "late");
        assertEquals(0, b.results.size());
    }
}
