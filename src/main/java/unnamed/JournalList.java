package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Every mutation calls owner.notifyChanged.
 */
public class JournalList {
	private PersonProfile owner;
	private String name;
	private Vector items;

	public JournalList(PersonProfile p) {
		owner = p;
		items = new Vector();
	}

	/**
	 * Reads a UTF name, an int count, then that many Notes. writeTo mirrors this with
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
		owner.send();
	}

	public void addItem(JournalRef newObject) {
		items.addElement(newObject);
		owner.send();
	}

	public void addEntry(Journal entry) {
		addItem(new JournalRef(this, entry));
	}

	public void removeItem(int index2) {
		items.removeElementAt(index2);
		owner.send();
	}

	public JournalRef getItem(int index2) {
		return (JournalRef) items.elementAt(index2);
	}

	public int getItemCount() {
		return items.size();
	}

	/**
	 * Swaps the item with its successor; the last item wraps to the front. Example: with 3 items,
	 * index 2 returns 0 and index 0 returns 1.
	 */
	public int moveItem(int index2) {
		Object tmp = items.elementAt(index2);
		if (index2 == items.size() - 1) {
			items.removeElementAt(index2);
			items.insertElementAt(tmp, 0);
			owner.send();
			return 0;
		} else {
			Object tmp2 = items.elementAt(index2 + 1);
			items.setElementAt(tmp, index2 + 1);
			items.setElementAt(tmp2, index2);
			owner.send();
			return index2 + 1;
		}
	}

	public void writeTo(DataOutputStream outStream) throws IOException {
		// Lists built without a stream need setName first, since writeUTF rejects null.
		outStream.writeUTF(name);
		outStream.writeInt(items.size());
		for (int i = 0; i < items.size(); i++)
			getItem(i).writeCompact(outStream);
	}
}
