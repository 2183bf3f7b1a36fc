/*
 * Part of the stand-in for the app's server (see AppServer): its users, records and ids. With a
 * data directory everything is kept there (state.bin for users, ids and feeds; profile/, journal/
 * and data/ hold one record per file in the app's own record form), else in memory only.
 */
package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import unnamed.Journal;
import unnamed.LocationEstimate;
import unnamed.Change;
import unnamed.PersonProfile;

class Store {
    static final Random RANDOM = new Random();
    static final int ID_BLOCK = 1000;

    static class User {
        final String name, password;
        final long profileId;
        String device = "";
        String lastMessage;
        LocationEstimate location;
        /** Whole server messages waiting for this user's next packet. */
        final List<byte[]> pushes = new ArrayList<byte[]>();
        /** Records changed by others since the last change list, by "p"/"j" + id. */
        final Map<String, Change> changed = new LinkedHashMap<String, Change>();
        /** Data ids this user downloaded (told again with 29 when replaced). */
        final Set<Long> fetched = new HashSet<Long>();

        User(String name, String password, long profileId) {
            this.name = name;
            this.password = password;
            this.profileId = profileId;
        }

        /** Queues a message once: an equal one already waiting is not repeated. */
        void push(byte[] msg) {
            for (byte[] m : pushes)
                if (java.util.Arrays.equals(m, msg))
                    return;
            pushes.add(msg);
        }
    }

    private final File dir;
    private long nextId = 1;
    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<Long, PersonProfile> profiles = new LinkedHashMap<Long, PersonProfile>();
    final Map<Long, Journal> journals = new HashMap<Long, Journal>();
    private final Map<Long, byte[]> data = new HashMap<Long, byte[]>();
    final Map<String, Long> feeds = new LinkedHashMap<String, Long>();
    /** When each feed journal was last fetched (ms). */
    final Map<Long, Long> feedFetched = new HashMap<Long, Long>();

    Store(File dir) throws IOException {
        this.dir = dir;
        if (dir == null)
            return;
        for (String sub : new String[] {"profile", "journal", "data"})
            new File(dir, sub).mkdirs();
        File state = new File(dir, "state.bin");
        if (state.isFile()) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(Files.readAllBytes(state.toPath())));
            nextId = in.readLong();
            for (int i = in.readInt(); i > 0; i--) {
                User u = new User(in.readUTF(), in.readUTF(), in.readLong());
                u.device = in.readUTF();
                if (in.readBoolean())
                    u.location = new LocationEstimate(in.readByte(), in);
                users.put(u.name, u);
            }
            for (int i = in.readInt(); i > 0; i--)
                feeds.put(in.readUTF(), in.readLong());
        }
        for (File f : list("profile"))
            profiles.put(id(f), new PersonProfile(read(f)));
        for (File f : list("journal"))
            journals.put(id(f), new Journal(read(f)));
        for (File f : list("data"))
            data.put(id(f), Files.readAllBytes(f.toPath()));
    }

    private File[] list(String sub) {
        File[] fs = new File(dir, sub).listFiles();
        return fs == null ? new File[0] : fs;
    }

    private static long id(File f) {
        return Long.parseLong(f.getName());
    }

    private static DataInputStream read(File f) throws IOException {
        return new DataInputStream(new ByteArrayInputStream(Files.readAllBytes(f.toPath())));
    }

    private void write(String sub, long id, byte[] bytes) throws IOException {
        if (dir != null)
            Files.write(new File(new File(dir, sub), Long.toString(id)).toPath(), bytes);
    }

    /** Writes state.bin (users, next id, feeds, locations). */
    void save() throws IOException {
        if (dir == null)
            return;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        out.writeLong(nextId);
        out.writeInt(users.size());
        for (User u : users.values()) {
            out.writeUTF(u.name);
            out.writeUTF(u.password);
            out.writeLong(u.profileId);
            out.writeUTF(u.device);
            out.writeBoolean(u.location != null);
            if (u.location != null) {
                out.writeByte(u.location.type);
                out.write(Records.estimateBody(u.location));
            }
        }
        out.writeInt(feeds.size());
        for (Map.Entry<String, Long> e : feeds.entrySet()) {
            out.writeUTF(e.getKey());
            out.writeLong(e.getValue());
        }
        Files.write(new File(dir, "state.bin").toPath(), b.toByteArray());
    }

    /** Reserves count ids, returns the first. */
    long newIds(int count) {
        long first = nextId;
        nextId += count;
        return first;
    }

    User user(String name) {
        return users.get(name.trim().toLowerCase());
    }

    User addUser(String name, String password, long profileId) {
        User u = new User(name.trim().toLowerCase(), password, profileId);
        users.put(u.name, u);
        return u;
    }

    User userOfProfile(long id) {
        for (User u : users.values())
            if (u.profileId == id)
                return u;
        return null;
    }

    /** The user whose own profile lists journal id among its journals. */
    User ownerOfJournal(long id) {
        for (User u : users.values()) {
            PersonProfile p = profiles.get(u.profileId);
            if (p != null && Records.ownJournals(p).contains(id))
                return u;
        }
        return null;
    }

    /** The user who posted the data id (in a stored journal) or shows it as profile picture. */
    User ownerOfData(long id) {
        for (Journal j : journals.values())
            for (int i = 0; i < j.entryCount(); i++)
                if (j.getEntry(i).getId() == id)
                    return userOfProfile(j.getEntry(i).getPrimaryId());
        for (PersonProfile p : profiles.values())
            if (p.getPicture() != null && p.getPicture().getId() == id)
                return userOfProfile(p.getId());
        return null;
    }

    String feedUrl(long id) {
        for (Map.Entry<String, Long> e : feeds.entrySet())
            if (e.getValue().longValue() == id)
                return e.getKey();
        return null;
    }

    /** Up to max users with a known location, nearest to lat/lon first. */
    List<User> nearest(final double lat, final double lon, int max) {
        List<User> with = new ArrayList<User>();
        for (User u : users.values())
            if (u.location != null)
                with.add(u);
        Collections.sort(with, new Comparator<User>() {
            public int compare(User a, User b) {
                return Double.compare(dist(a), dist(b));
            }

            private double dist(User u) {
                double dy = Records.lat(u.location) - lat, dx = Records.lon(u.location) - lon;
                return dx * dx + dy * dy;
            }
        });
        return with.subList(0, Math.min(max, with.size()));
    }

    void putProfile(PersonProfile p) throws IOException {
        profiles.put(p.getId(), p);
        write("profile", p.getId(), Records.bytes(p));
    }

    void putJournal(Journal j) throws IOException {
        journals.put(j.getId(), j);
        write("journal", j.getId(), Records.bytes(j));
    }

    void putData(long id, byte[] d) throws IOException {
        data.put(id, d);
        write("data", id, d);
    }

    byte[] data(long id) {
        return data.get(id);
    }

    /** The trimmed text of a file of the data directory, or null. */
    String readText(String name) throws IOException {
        File f = dir == null ? null : new File(dir, name);
        if (f == null || !f.isFile())
            return null;
        String s = new String(Files.readAllBytes(f.toPath()), "UTF-8").trim();
        return s.length() == 0 ? null : s;
    }

    List<String> readLines(String name) throws IOException {
        List<String> lines = new ArrayList<String>();
        String s = readText(name);
        if (s != null)
            for (String l : s.split("\r?\n"))
                if (l.trim().length() > 0)
                    lines.add(l.trim());
        return lines;
    }
}
