/*
 * Holds a named, ordered list of JournalRefs belonging to one PersonProfile, serialized as name,
 * count and compact refs; the mutators edit the Vector and then call the owner's save.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Every change saves the owner.
 */
public class JournalList {
	private PersonProfile owner;
	private String name;
	private Vector items;

	/**
	 * The name stays null until setName is called.
	 */
	public JournalList(PersonProfile p) {
		owner = p;
		items = new Vector();
	}

	/**
	 * Reads a UTF name, an int count, then that many JournalRefs. writeTo mirrors this with
	 * writeCompact.
	 */
	public JournalList(PersonProfile p, DataInputStream in) throws IOException {
		owner = p;
		name = in.readUTF();
		items = new Vector();
		int length = in.readInt();
		for (int i = 0; i < length; i++)
			items.addElement(new JournalRef(this, in));
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		name = newName;
		owner.save();
	}

	public void addItem(JournalRef ref) {
		items.addElement(ref);
		owner.save();
	}

	public void addEntry(Journal journal) {
		addItem(new JournalRef(this, journal));
	}

	public void removeItem(int index) {
		items.removeElementAt(index);
		owner.save();
	}

	/**
	 * An index outside 0 to getItemCount() - 1 makes the Vector throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public JournalRef getItem(int index) {
		return (JournalRef) items.elementAt(index);
	}

	public int getItemCount() {
		return items.size();
	}

	/**
	 * Moves the item one place towards the end and returns its new index, wrapping the last item
	 * to the front: for [a, b, c], moveItem(1) gives [a, c, b] and returns 2, and moveItem(2)
	 * gives [c, a, b] and returns 0.
	 */
	public int moveItem(int index) {
		Object moved = items.elementAt(index);
		if (index == items.size() - 1) {
			items.removeElementAt(index);
			items.insertElementAt(moved, 0);
			owner.save();
			return 0;
		} else {
			Object next = items.elementAt(index + 1);
			items.setElementAt(moved, index + 1);
			items.setElementAt(next, index);
			owner.save();
			return index + 1;
		}
	}

	public void writeTo(DataOutputStream outStream) throws IOException {
		outStream.writeUTF(name);
		outStream.writeInt(items.size());
		for (int i = 0; i < items.size(); i++)
			getItem(i).writeCompact(outStream);
	}
}
