package unnamed;

import lanrafen.app.SocioCell;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A post in a journal, or a reference to stored data (a profile picture). Its data (the text or
 * the photo) is stored in "post" under messageId. kind 0 is a text post, 1 a photo. primary is
 * the person who posted it here, secondary the original author (the same unless copied).
 * Stream form (inside Journal and PersonProfile): int kind, long messageId, long timestamp, UTF title,
 * long primaryId, UTF primaryName, long secondaryId, UTF secondaryName.
 */
public class Entry {
	public int kind;
	public long messageId;
	public long timestamp;
	private String title;
	private long primaryId;
	private String primaryName;
	private long secondaryId;
	private String secondaryName;

	/**
	 * A new post of the own profile under a fresh id.
	 */
	public Entry(int kind, String title) {
		this(kind, SocioCell.settings.nextId());
		this.title = title;
	}

	/**
	 * A new reference of the own profile to the data stored under messageId.
	 */
	public Entry(int kind, long messageId) {
		this.kind = kind;
		this.messageId = messageId;
		title = "";
		timestamp = System.currentTimeMillis();
		timestamp -= timestamp % 1000;
		PersonProfile own = SocioCell.profileStore == null ? null : SocioCell.profileStore.getOwnProfile();
		if (own != null) {
			primaryId = own.getId();
			primaryName = own.getName();
		}
		secondaryId = primaryId;
		secondaryName = primaryName;
	}

	/**
	 * A copy of a post under a new title, posted by the own profile; the original author stays.
	 */
	public Entry(Entry source, String title) {
		this(source.kind, source.messageId);
		this.title = title;
		secondaryId = source.secondaryId;
		secondaryName = source.secondaryName;
	}

	public Entry(DataInputStream in) throws IOException {
		kind = in.readInt();
		messageId = in.readLong();
		timestamp = in.readLong();
		title = in.readUTF();
		primaryId = in.readLong();
		primaryName = in.readUTF();
		secondaryId = in.readLong();
		secondaryName = in.readUTF();
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeInt(kind);
		out.writeLong(messageId);
		out.writeLong(timestamp);
		out.writeUTF(title == null ? "" : title);
		out.writeLong(primaryId);
		out.writeUTF(primaryName == null ? "" : primaryName);
		out.writeLong(secondaryId);
		out.writeUTF(secondaryName == null ? "" : secondaryName);
	}

	/** The id of the entry's data. */
	public long getId() {
		return messageId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getTitle() {
		return title;
	}

	public long getPrimaryId() {
		return primaryId;
	}

	public String getPrimaryName() {
		return primaryName;
	}

	public long getSecondaryId() {
		return secondaryId;
	}

	public String getSecondaryName() {
		return secondaryName;
	}
}
