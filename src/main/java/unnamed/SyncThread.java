package unnamed;

import lanrafen.app.SocioCell;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class SyncThread extends Thread {
	private Worker session;
	public Packet2[] entries;

	public SyncThread(Worker session, DataInputStream in) throws IOException {
		this.session = session;
		// A negative count is rejected; zero gives an empty array.
		int size = in.readInt();
		if (size < 0)
			throw new IOException("invalid entry count: " + size);
		Vector read = new Vector();
		for (int i=0; i < size; i++) {
			read.addElement(new Packet2(in));
		}
		entries = new Packet2[read.size()];
		read.copyInto(entries);
	}
	
	/**
	 * Asks for a fresh copy only when a local record exists and is older than the entry's
	 * sequence. Entries of other kinds and unknown ids are skipped.
	 */
	public void run() {
		for (int i=0; i < entries.length; i++) {
			if (entries[i].kind == SocioCell.ALIGN_START) {
				PersonProfile post = SocioCell.dataStore.loadProfile(entries[i].id);
				if (post != null && post.getTimestamp() < entries[i].sequence)
					(new LoadResultHandler(post.getId())).schedule(session);
			} 
			else if (entries[i].kind == SocioCell.ALIGN_MIDDLE) {
				Journal data = SocioCell.dataStore.loadJournal(entries[i].id);
				if (data != null && data.getTimestamp() < entries[i].sequence)
					(new EntryLoadTask(data.getId())).schedule(session);
			}
		}
	}
}
