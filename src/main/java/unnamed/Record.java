/*
 * Base for stored records with an id and a timestamp rounded to whole seconds. write and the
 * stream constructor use the same order, id then timestamp. toBytes holds only the subclass body,
 * without id or timestamp.
 */
package unnamed;

import lanrafen.app.SocioCell;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class Record {

	private long id;

	protected long timestamp;

	public Record() {
	}
	
	public Record(DataInputStream in) throws IOException {
		this.id = in.readLong();
		this.timestamp = in.readLong();
	}
	
	public void write(DataOutputStream out) throws IOException {
		out.writeLong(id);
		out.writeLong(timestamp);
	}

	public long getId() {
		return id;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void save() {
		// timestamps are kept at whole seconds
		timestamp = System.currentTimeMillis();
		// For example, 1234567 ms becomes 1234000.
		timestamp -= timestamp % 1000;
		SocioCell.dataStore.save(this);
		// Saving one's own profile reloads the profile store so it sees the new copy.
		if (this.equals(SocioCell.profileStore.getOwnProfile()))
			SocioCell.profileStore.load();
		SocioCell.settings.setFeedRefreshNeeded(true);
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public abstract void writeBody(DataOutputStream out) throws IOException;

	
	public byte[] toBytes() throws IOException {
		ByteArrayOutputStream buff = new ByteArrayOutputStream();
		writeBody(new DataOutputStream(buff));
		return buff.toByteArray();	
	}
	
	public int hashCode() {
		// An id of -1 marks an unassigned record: it gets an identity hash, and equals matches
		// only the same instance.
		if (id == -1) return super.hashCode();
		return (new Long(id)).hashCode();
	}
	
	public boolean equals(Object other) {
		if (other == this) return true;
		if (!(other instanceof Record))
			return false;
		if (id == -1) return false;
		return ((Record) other).getId() == id;
	}
}
