package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A journal (a feed of posts). Stream form (RMS "feed", reply 19, peers): the Record header
 * (long id, long timestamp), byte kind (1 = written on the phone), UTF name, int n,
 * n x Entry, oldest first.
 */
public class Journal extends Record {
	private byte kind;
	private String name;
	private Vector entries = new Vector();

	/**
	 * A new empty journal; it is saved at once, so it has its id right away.
	 */
	public Journal(byte kind) {
		this.kind = kind;
		name = "";
		save();
	}

	/**
	 * A journal of found entries (a search result); it is not saved.
	 */
	public Journal(Vector found) {
		name = "";
		for (int i = 0; i < found.size(); i++)
			insert((Entry) found.elementAt(i));
	}

	public Journal(DataInputStream in) throws IOException {
		super(in);
		kind = in.readByte();
		name = in.readUTF();
		int n = in.readInt();
		for (int i = 0; i < n; i++)
			entries.addElement(new Entry(in));
	}

	public void writeBody(DataOutputStream out) throws IOException {
		write(out);
		out.writeByte(kind);
		out.writeUTF(name);
		out.writeInt(entries.size());
		for (int i = 0; i < entries.size(); i++)
			getEntry(i).write(out);
	}

	public byte getKind() {
		return kind;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		save();
	}

	public int entryCount() {
		return entries.size();
	}

	public Entry getEntry(int i) {
		return (Entry) entries.elementAt(i);
	}

	/** Keeps the entries in time order, oldest first. */
	private void insert(Entry entry) {
		int i = entries.size();
		while (i > 0 && getEntry(i - 1).getTimestamp() > entry.getTimestamp())
			i--;
		entries.insertElementAt(entry, i);
	}

	private boolean contains(Entry entry) {
		for (int i = 0; i < entries.size(); i++) {
			Entry e = getEntry(i);
			if (e.getId() == entry.getId() && e.getTimestamp() == entry.getTimestamp())
				return true;
		}
		return false;
	}

	public void addEntry(Entry entry) {
		insert(entry);
		save();
	}

	/**
	 * Takes the entries of another copy of this journal that this one lacks, and its name and
	 * kind when that copy is newer.
	 */
	public void mergeFrom(Journal other) {
		for (int i = 0; i < other.entryCount(); i++) {
			if (!contains(other.getEntry(i)))
				insert(other.getEntry(i));
		}
		if (other.getTimestamp() >= timestamp) {
			kind = other.kind;
			name = other.name;
			timestamp = other.getTimestamp();
		}
	}
}
