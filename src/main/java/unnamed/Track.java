/*
 * Holds one map layer's track points and places, and stores them as one record in the "tracks"
 * record store. The record is found by scanning for the first one whose leading UTF string equals
 * the label. save writes the label, the point count, the points, the place count and each place's
 * describe() text. load reads that same layout back. Both open the store, creating it if absent,
 * and close it in finally.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

/**
 * A map layer: a track (pairs y, x in world units) and its places, saved by label in the record
 * store "tracks".
 */
public class Track {
    /** Points of the track being recorded. */
    public static int pointCount = 0;
    public String label;
    public Vector places = new Vector();
    public int[] track;
    /** 1 = load when the map is idle, 0 = loaded. */
    public int state;

    public static Track create(Display display, String label) {
        Track n = new Track();
        n.label = label;
        pointCount = 0;
        return n;
    }

    public Vector getPlaces() {
        return places;
    }

    public int[] getTrack() {
        return track;
    }

    /** A track holds no openable content: the map's listeners open its places. */
    public boolean tryOpen(Place place) {
        return false;
    }

    public void select(Place place) {
    }

    public void save() {
        RecordStore rs = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(label);
            // A track not set yet is written as zero points, so load reads it back as an empty
            // array, not null.
            int n = track == null ? 0 : track.length;
            out.writeInt(n);
            for (int i = 0; i < n; i++) out.writeInt(track[i]);
            out.writeInt(places.size());
            for (int i = 0; i < places.size(); i++) out.writeUTF(((Place) places.elementAt(i)).describe());
            byte[] data = bytes.toByteArray();
            rs = RecordStore.openRecordStore("tracks", true);
            int id = find(rs);
            // find returns 0 when no record carries this label, and record ids start at 1, so 0
            // means a new record is added.
            if (id > 0) rs.setRecord(id, data, 0, data.length);
            else rs.addRecord(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(rs);
        }
    }

    /** Reads the track saved under this label, if any. */
    public void load(MapScreen map) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("tracks", true);
            int id = find(rs);
            if (id > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
                // find has already matched the label; it is read here only to move past it.
                in.readUTF();
                int[] t = new int[in.readInt()];
                for (int i = 0; i < t.length; i++) t[i] = in.readInt();
                track = t;
                places.removeAllElements();
                for (int i = in.readInt(); i > 0; i--) {
                    Place p = Place.parse(in.readUTF());
                    if (p != null) places.addElement(p);
                }
                // The map's trackPoints change only when map.containsTrack accepts this layer.
                if (map.containsTrack(this)) map.trackPoints = track;
            }
            // This is set even when no record was found, so a layer with no saved data also ends
            // with state 0; an exception leaves state as it was.
            state = 0;
            map.repaint();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(rs);
        }
    }

    private int find(RecordStore rs) throws Exception {
        // Tries every id below getNextRecordID in order and returns the first match.
        for (int id = 1; id < rs.getNextRecordID(); id++) {
            try {
                byte[] r = rs.getRecord(id);
                // Deleted ids make getRecord throw and are skipped, as are records that cannot be
                // read or that hold another label.
                if (label.equals(new DataInputStream(new ByteArrayInputStream(r)).readUTF())) return id;
            } catch (Exception e) {
            }
        }
        return 0;
    }

    private static void close(RecordStore rs) {
        try {
            if (rs != null) rs.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
