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
	private Vector groups = new Vector();

	public FriendGroups(PersonProfile owner) {
		this.owner = owner;
	}

	public FriendGroups(PersonProfile owner, DataInputStream in) throws IOException {
		this.owner = owner;
		int n = in.readInt();
		for (int i = 0; i < n; i++)
			groups.addElement(new FriendGroup(owner, in));
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeInt(groups.size());
		for (int i = 0; i < groups.size(); i++)
			getGroup(i).write(out);
	}

	public PersonProfile getOwner() {
		return owner;
	}

	public int getGroupCount() {
		return groups.size();
	}

	public FriendGroup getGroup(int i) {
		return (FriendGroup) groups.elementAt(i);
	}

	public void add(FriendGroup group) {
		groups.addElement(group);
		owner.save();
	}

	public void remove(int i) {
		groups.removeElementAt(i);
		owner.save();
	}

	/**
	 * Swaps the group with the previous one; the first wraps to the end. Returns the new index.
	 */
	public int moveUp(int i) {
		Object o = groups.elementAt(i);
		if (i == 0) {
			groups.removeElementAt(0);
			groups.addElement(o);
			owner.save();
			return groups.size() - 1;
		}
		groups.setElementAt(groups.elementAt(i - 1), i);
		groups.setElementAt(o, i - 1);
		owner.save();
		return i - 1;
	}
}
