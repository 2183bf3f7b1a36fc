package unnamed;

import lanrafen.app.SocioCell;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One line of a change list (opcode 4): which record (kind 0 profile, 1 journal), its id and its
 * timestamp. Stream form: byte kind, long id, long sequence.
 */
public class Packet2 {
	public byte kind;
	public long id;
	public long sequence;

	public Packet2(PersonProfile profile) {
		kind = SocioCell.ALIGN_START;
		id = profile.getId();
		sequence = profile.getTimestamp();
	}

	public Packet2(Journal journal) {
		kind = SocioCell.ALIGN_MIDDLE;
		id = journal.getId();
		sequence = journal.getTimestamp();
	}

	public Packet2(DataInputStream in) throws IOException {
		kind = in.readByte();
		id = in.readLong();
		sequence = in.readLong();
	}

	public void serialize(DataOutputStream out) throws IOException {
		out.writeByte(kind);
		out.writeLong(id);
		out.writeLong(sequence);
	}
}
