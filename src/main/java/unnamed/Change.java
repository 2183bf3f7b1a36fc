package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One line of a change list (opcode 4): which record (kind 0 profile, 1 journal), its id and its
 * timestamp. Stream form: byte kind, long id, long timestamp.
 */
public class Change {
	public static final byte KIND_PROFILE = 0;
	public static final byte KIND_JOURNAL = 1;

	public byte kind;
	public long id;
	public long timestamp;

	public Change(PersonProfile profile) {
		kind = KIND_PROFILE;
		id = profile.getId();
		timestamp = profile.getTimestamp();
	}

	public Change(Journal journal) {
		kind = KIND_JOURNAL;
		id = journal.getId();
		timestamp = journal.getTimestamp();
	}

	public Change(DataInputStream in) throws IOException {
		kind = in.readByte();
		id = in.readLong();
		timestamp = in.readLong();
	}

	public void serialize(DataOutputStream out) throws IOException {
		out.writeByte(kind);
		out.writeLong(id);
		out.writeLong(timestamp);
	}
}
