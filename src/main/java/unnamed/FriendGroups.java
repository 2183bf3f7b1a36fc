package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A profile's friend groups (each a FriendGroup of ProfileEntry). Stream form (inside
 * PersonProfile): int n, n x FriendGroup. Every change saves the owner.
 */
public class FriendGroups {
	private PersonProfile owner;
	private Vector feeds = new Vector();

	public FriendGroups(PersonProfile owner) {
		this.owner = owner;
	}

	public FriendGroups(PersonProfile owner, DataInputStream in) throws IOException {
		this.owner = owner;
		int n = in.readInt();
		for (int i = 0; i < n; i++)
			feeds.addElement(new FriendGroup(owner, in));
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeInt(feeds.size());
		for (int i = 0; i < feeds.size(); i++)
			getFeed(i).write(out);
	}

	public PersonProfile getOwner() {
		return owner;
	}

	public int getFeedCount() {
		return feeds.size();
	}

	public FriendGroup getFeed(int i) {
		return (FriendGroup) feeds.elementAt(i);
	}

	public void add(FriendGroup feed) {
		feeds.addElement(feed);
		owner.send();
	}

	public void remove(int i) {
		feeds.removeElementAt(i);
		owner.send();
	}

	/**
	 * Swaps the group with the previous one; the first wraps to the end. Returns the new index.
	 */
	public int moveUp(int i) {
		Object o = feeds.elementAt(i);
		if (i == 0) {
			feeds.removeElementAt(0);
			feeds.addElement(o);
			owner.send();
			return feeds.size() - 1;
		}
		feeds.setElementAt(feeds.elementAt(i - 1), i);
		feeds.setElementAt(o, i - 1);
		owner.send();
		return i - 1;
	}
}
