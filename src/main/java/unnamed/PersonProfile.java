package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A person's profile. Stream form (RMS "profile", replies 13, 15 and 17, peers): the Record
 * header (long id, long timestamp), UTF name, UTF email, boolean hasPicture, [Entry picture],
 * AttributeGroups links (int n, n x AttributeGroup), FriendGroups (int n, n x FriendGroup),
 * JournalLists (int n, n x JournalList; list 0 holds the own journals).
 * Changes in any of the lists call save(), which stamps and saves the profile.
 */
public class PersonProfile extends Record {
	private String name;
	private String email;
	private Entry picture;
	private AttributeGroups links;
	private FriendGroups friendGroups;
	private JournalLists journalLists;

	public PersonProfile(DataInputStream in) throws IOException {
		super(in);
		name = in.readUTF();
		email = in.readUTF();
		if (in.readBoolean())
			picture = new Entry(in);
		links = new AttributeGroups(this, in);
		friendGroups = new FriendGroups(this, in);
		journalLists = new JournalLists(this, in);
	}

	public void writeBody(DataOutputStream out) throws IOException {
		write(out);
		out.writeUTF(name);
		out.writeUTF(email);
		out.writeBoolean(picture != null);
		if (picture != null)
			picture.write(out);
		links.writeTo(out);
		friendGroups.write(out);
		journalLists.writeTo(out);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		save();
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
		save();
	}

	public Entry getPicture() {
		return picture;
	}

	public void setPicture(Entry picture) {
		this.picture = picture;
		save();
	}

	public AttributeGroups getLinks() {
		return links;
	}

	public FriendGroups getFriendGroups() {
		return friendGroups;
	}

	public JournalLists getJournalLists() {
		return journalLists;
	}
}
