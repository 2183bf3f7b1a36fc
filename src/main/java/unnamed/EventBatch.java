package unnamed;

import lanrafen.app.SocioCell;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The user's actions not yet reported to the server, sent as opcode 5 (inform_actions) when the
 * worker has nothing else to send: ids of records saved on this phone, Bluetooth devices met,
 * location estimates accepted, and entries whose ad was viewed. Kept in settings slot 4.
 * Body: int n, n x long saved id; int n, n x long device id; int n, n x (byte type, estimate
 * body); int n, n x long viewed entry id.
 */
public class EventBatch implements Packet {
	private Vector savedIds = new Vector();
	private Vector devices = new Vector();
	private Vector estimates = new Vector();
	private Vector adViews = new Vector();
	private boolean dirty;
	/** How many of each list the last write sent; clear drops only those. */
	private int[] written = new int[4];

	public EventBatch() {
	}

	public EventBatch(DataInputStream in) throws IOException {
		readLongs(in, savedIds);
		readLongs(in, devices);
		int n = in.readInt();
		for (int i = 0; i < n; i++)
			estimates.addElement(new LocationEstimate(in.readByte(), in));
		readLongs(in, adViews);
	}

	private static void readLongs(DataInputStream in, Vector into) throws IOException {
		int n = in.readInt();
		for (int i = 0; i < n; i++)
			into.addElement(new Long(in.readLong()));
	}

	private static void writeLongs(DataOutputStream out, Vector from, int n) throws IOException {
		out.writeInt(n);
		for (int i = 0; i < n; i++)
			out.writeLong(((Long) from.elementAt(i)).longValue());
	}

	private synchronized void add(Vector list, Object o) {
		list.addElement(o);
		dirty = true;
	}

	public void markSaved(long id) {
		add(savedIds, new Long(id));
	}

	public void onDeviceSeen(long id) {
		add(devices, new Long(id));
	}

	public void addEstimate(LocationEstimate estimate) {
		add(estimates, estimate);
	}

	/**
	 * Records that the ad of an entry was viewed.
	 */
	public void addAdView(long entryId) {
		add(adViews, new Long(entryId));
	}

	public synchronized boolean hasPending() {
		return !savedIds.isEmpty() || !devices.isEmpty() || !estimates.isEmpty()
				|| !adViews.isEmpty();
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Writes the batch to its settings slot.
	 */
	public synchronized void flush() {
		SocioCell.settings.putObject(this, 4);
		dirty = false;
	}

	/**
	 * Drops what the last write sent, after the server took it.
	 */
	public synchronized void clear() {
		Vector[] lists = { savedIds, devices, estimates, adViews };
		for (int l = 0; l < 4; l++) {
			for (int i = 0; i < written[l] && !lists[l].isEmpty(); i++)
				lists[l].removeElementAt(0);
			written[l] = 0;
		}
		dirty = true;
	}

	public synchronized void writeBody(DataOutputStream out) throws IOException {
		writeLongs(out, savedIds, savedIds.size());
		writeLongs(out, devices, devices.size());
		out.writeInt(estimates.size());
		for (int i = 0; i < estimates.size(); i++) {
			LocationEstimate e = (LocationEstimate) estimates.elementAt(i);
			out.writeByte(e.type);
			e.writeBody(out);
		}
		writeLongs(out, adViews, adViews.size());
	}

	public synchronized void write(DataOutputStream out) throws IOException {
		out.writeInt(5);
		written[0] = savedIds.size();
		written[1] = devices.size();
		written[2] = estimates.size();
		written[3] = adViews.size();
		writeBody(out);
	}
}
