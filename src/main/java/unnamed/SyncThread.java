package unnamed;

import lanrafen.app.SocioCell;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class SyncThread extends Thread {
	private Worker source;
	public Change[] entries;

	public SyncThread(Worker source, DataInputStream in) throws IOException {
		this.source = source;
		// A negative count is rejected; zero gives an empty array.
		int size = in.readInt();
		if (size < 0)
			throw new IOException("invalid entry count: " + size);
		Vector read = new Vector();
		for (int i=0; i < size; i++) {
			read.addElement(new Change(in));
		}
		entries = new Change[read.size()];
		read.copyInto(entries);
	}
	
	/**
	 * Asks for a fresh copy only when a local record exists and is older than the entry's
	 * timestamp. Entries of other kinds and unknown ids are skipped.
	 */
	public void run() {
		for (int i=0; i < entries.length; i++) {
			if (entries[i].kind == Change.KIND_PROFILE) {
				PersonProfile profile = SocioCell.dataStore.loadProfile(entries[i].id);
				if (profile != null && profile.getTimestamp() < entries[i].timestamp)
					(new ProfileRequest(profile.getId())).schedule(source);
			} 
			else if (entries[i].kind == Change.KIND_JOURNAL) {
				Journal journal = SocioCell.dataStore.loadJournal(entries[i].id);
				if (journal != null && journal.getTimestamp() < entries[i].timestamp)
					(new JournalRequest(journal.getId())).schedule(source);
			}
		}
	}
}
