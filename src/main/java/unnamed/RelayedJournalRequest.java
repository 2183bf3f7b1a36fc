package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Request for a journal (opcode 18) relayed to the peer that should hold it.
 */
public class RelayedJournalRequest implements Packet {
	private final JournalLookup lookup;

	public RelayedJournalRequest(JournalLookup lookup) {
		this.lookup = lookup;
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeInt(18);
		out.writeLong(lookup.destinationId);
		out.writeLong(JournalLookup.getId(lookup));
	}
}
