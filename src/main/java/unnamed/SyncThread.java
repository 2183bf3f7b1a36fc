package unnamed;

import lanrafen.app.SocioCell;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class SyncThread extends Thread {
	private ResultListener session;
	public Change[] entries;

	public SyncThread(ResultListener session, DataInputStream in) throws IOException {
		this.session = session;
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
				Profile2 post = SocioCell.dataStore.loadProfile(entries[i].id);
				if (post != null && post.getTimestamp() < entries[i].timestamp)
					(new ProfileRequest(post.getId())).schedule(session);
			} 
			else if (entries[i].kind == Change.KIND_JOURNAL) {
				Journal data = SocioCell.dataStore.loadLog(entries[i].id);
				if (data != null && data.getTimestamp() < entries[i].timestamp)
					(new JournalRequest(data.getId())).schedule(session);
			}
		}
	}
}
