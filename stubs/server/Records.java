/*
 * Part of the stand-in for the app's server (see AppServer): records are read and written with
 * the app's own classes. What the server makes itself (a new user's profile, a feed's journal, a
 * change-list line) is put together here field by field and read back through the app's stream
 * constructors: the app's other builders need the running MIDlet (SocioCell), which a plain JVM
 * does not have. The ad record (StoredRecord, which has only a stream constructor) is written
 * field by field in its documented order.
 */
package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.Account;
import unnamed.Entry;
import unnamed.Change;
import unnamed.JournalList;
import unnamed.Journal;
import unnamed.LocationEstimate;
import unnamed.PersonProfile;
import unnamed.Record;
import unnamed.JournalLists;

class Records {

    static long now() {
        long t = System.currentTimeMillis();
        return t - t % 1000;
    }

    private static DataInputStream in(ByteArrayOutputStream b) {
        return new DataInputStream(new ByteArrayInputStream(b.toByteArray()));
    }

    /**
     * A new user's profile: name, "more" (the profile's email field), no picture, no links, no
     * friend groups, one journal list "write" (as JournalLists starts a new profile).
     */
    static PersonProfile newProfile(long id, String name, String more) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeLong(id);
        o.writeLong(now());
        o.writeUTF(name);
        o.writeUTF(more);
        o.writeBoolean(false);
        o.writeInt(0); // links
        o.writeInt(0); // friend groups
        o.writeInt(1); // journal lists
        o.writeUTF("write");
        o.writeInt(0);
        return new PersonProfile(in(b));
    }

    /**
     * The journal of a feed: named by the channel title, one text post per item, whose text (the
     * item's description and link) is stored as data under the post's id. A post kept from the old
     * version (same title, and same date if it has one) keeps its data id and time.
     */
    static Journal feedJournal(long id, Rss rss, Store store) throws IOException {
        Journal old = store.journals.get(id);
        int n = rss.items.size();
        final long[] times = new long[n];
        long[] dataIds = new long[n];
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < n; i++) {
            // an item without a date is taken as a second older than the one above it
            long dated = rss.times.get(i);
            times[i] = dated != 0 ? dated : now() - 1000L * i;
            for (int k = 0; old != null && k < old.entryCount(); k++) {
                Entry e = old.getEntry(k);
                if (e.getTitle().equals(rss.items.get(i)[0]) && (dated == 0 || dated == e.getTimestamp())) {
                    dataIds[i] = e.getId();
                    times[i] = e.getTimestamp();
                }
            }
            order.add(i);
        }
        Collections.sort(order, new Comparator<Integer>() { // oldest first
            public int compare(Integer a, Integer b) {
                return Long.compare(times[a], times[b]);
            }
        });
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeLong(id);
        o.writeLong(now());
        o.writeByte(0);
        o.writeUTF(rss.title);
        o.writeInt(n);
        for (int i : order) {
            String[] item = rss.items.get(i);
            long time = times[i];
            long dataId = dataIds[i];
            if (dataId == 0) {
                dataId = store.newIds(1);
                String text = item[1] + (item[2].length() > 0 ? "<p><a href=\"" + item[2] + "\">" + item[2] + "</a></p>" : "");
                store.putData(dataId, text.getBytes("UTF-8"));
            }
            // a text post (kind 0) of the feed: the Entry fields, as Entry(DataInputStream) reads them
            o.writeInt(0);
            o.writeLong(dataId);
            o.writeLong(time);
            o.writeUTF(item[0]);
            for (int k = 0; k < 2; k++) {
                o.writeLong(id);
                o.writeUTF(rss.title);
            }
        }
        return new Journal(in(b));
    }

    /**
     * A change-list line (Change) for a profile (KIND_PROFILE) or journal (KIND_JOURNAL), made
     * from its stream form.
     */
    static Change change(int kind, Record r) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeByte(kind);
        o.writeLong(r.getId());
        o.writeLong(r.getTimestamp());
        return new Change(in(b));
    }

    static void writeProfile(PersonProfile p, DataOutputStream out) throws IOException {
        p.writeBody(out);
    }

    static void writeJournal(Journal j, DataOutputStream out) throws IOException {
        j.writeBody(out);
    }

    static byte[] bytes(Record r) throws IOException {
        return r.toBytes();
    }

    /** The record's bytes after its id and timestamp header. */
    static byte[] bytesWithoutStamp(Record r) throws IOException {
        if (r == null)
            return null;
        byte[] b = r.toBytes();
        return java.util.Arrays.copyOfRange(b, 16, b.length);
    }

    /** The record's timestamp, or the smallest long when there is none. */
    static long stamp(Record r) {
        return r == null ? Long.MIN_VALUE : r.getTimestamp();
    }

    static String name(PersonProfile p) {
        return p == null || p.getName() == null ? "" : p.getName();
    }

    static String title(Journal j) {
        return j.getName();
    }

    /** Ids of the profile's own journals (journal list 0). */
    static Set<Long> ownJournals(PersonProfile p) {
        Set<Long> ids = new HashSet<Long>();
        JournalLists lists = p.getJournalLists();
        if (lists.size() > 0) {
            JournalList own = lists.get(0);
            for (int i = 0; i < own.getItemCount(); i++)
                ids.add(own.getItem(i).getId());
        }
        return ids;
    }

    /** Login reply's account: user name, password, own profile id. */
    static void writeAccount(String user, String password, long profileId, DataOutputStream out) throws IOException {
        Account a = new Account();
        a.setUserName(user);
        a.setPassword(password);
        a.setProfileId(profileId);
        a.write(out);
    }

    /** Message 30 with an estimate of the given type stamped now. */
    static byte[] estimate(byte type, double lat, double lon) throws IOException {
        LocationEstimate e = new LocationEstimate();
        e.type = type;
        e.latitude = Double.doubleToLongBits(lat);
        e.longitude = Double.doubleToLongBits(lon);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        e.write(new DataOutputStream(b));
        return b.toByteArray();
    }

    static byte[] estimateBody(LocationEstimate e) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        e.writeBody(new DataOutputStream(b));
        return b.toByteArray();
    }

    static double lat(LocationEstimate e) {
        return Double.longBitsToDouble(e.latitude);
    }

    static double lon(LocationEstimate e) {
        return Double.longBitsToDouble(e.longitude);
    }

    /** One place of reply 32: long id, UTF name, byte type, UTF lat, UTF lon, long date. */
    static void writePlace(long id, String name, LocationEstimate e, DataOutputStream out) throws IOException {
        out.writeLong(id);
        out.writeUTF(name);
        out.writeByte(e.type);
        out.writeUTF(decimal(lat(e)));
        out.writeUTF(decimal(lon(e)));
        out.writeLong(e.timestamp);
    }

    private static String decimal(double d) {
        return new BigDecimal(d).setScale(6, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * Opcode 5 (EventBatch's body: saved ids, devices met, estimates, ad views): the newest
     * location estimate becomes the user's location, but a guess never replaces a GPS fix. The id
     * lists are only skipped.
     */
    static void readActions(DataInputStream in, Store.User u) throws IOException {
        for (int n = in.readInt(); n > 0; n--)
            in.readLong();
        for (int n = in.readInt(); n > 0; n--)
            in.readLong();
        for (int n = in.readInt(); n > 0; n--) {
            LocationEstimate e = new LocationEstimate(in.readByte(), in);
            if (u.location == null || u.location.timestamp <= e.timestamp
                    && (e.type == LocationEstimate.TYPE_GPS || u.location.type != LocationEstimate.TYPE_GPS))
                u.location = e;
        }
    }

    /** Reply 7's StoredRecord: recordId, kind 0, name "ad", no data, no body, the text. */
    static void writeAd(long id, String text, DataOutputStream out) throws IOException {
        out.writeLong(id);
        out.writeInt(0);
        out.writeUTF("ad");
        out.writeInt(0);
        out.writeInt(0);
        out.writeUTF(text);
    }
}
