package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A journal in a profile's list of journals: the journal id and its name. Stream form (inside
 * JournalList): long id, UTF name.
 */
public class JournalRef {
	private JournalList owner;
	private long id;
	private String name;

	public JournalRef(JournalList owner, long id, String name) {
		this.owner = owner;
		this.id = id;
		this.name = name;
	}

	public JournalRef(JournalList owner, Journal journal) {
		this(owner, journal.getId(), journal.getName());
	}

	public JournalRef(JournalList owner, DataInputStream in) throws IOException {
		this.owner = owner;
		id = in.readLong();
		name = in.readUTF();
	}

	public void writeCompact(DataOutputStream out) throws IOException {
		out.writeLong(id);
		out.writeUTF(name);
	}

	/** The journal id. */
	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public JournalList getOwner() {
		return owner;
	}
}
