/*
 * Collects Change records and writes them as packet type 4: the type, then the record count, then
 * each record's own serialization. The records come either from the own profile and the journals
 * of its first journal list, or from a SyncThread's entries.
 */
package unnamed;

import lanrafen.app.SocioCell;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class FeedListPacket implements Packet {
	private Vector entries = new Vector();

	public FeedListPacket() {
		PersonProfile me = SocioCell.profileStore.getOwnProfile();

		entries.addElement(new Change(me));

		for (int i = 0; i < me.getJournalLists().get(0)
				.getItemCount(); i++) {
			JournalRef ref = me.getJournalLists().get(0)
					.getItem(i);
			Journal data = SocioCell.dataStore.loadJournal(ref
					.getId());
			// A journal with no stored data (null) is skipped, so the count can be lower than the
			// list's item count.
			if (data != null) {
				entries.addElement(new Change(data));
			}
		}
	}

	public FeedListPacket(SyncThread pusher) {
		for (int i = 0; i < pusher.entries.length; i++) {
			entries.addElement(pusher.entries[i]);
		}
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeInt(4);

		out.writeInt(entries.size());
		for (int i = 0; i < entries.size(); i++) {
			((Change) entries.elementAt(i)).serialize(out);
		}
	}
}
