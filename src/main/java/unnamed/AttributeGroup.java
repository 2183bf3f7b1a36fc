package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class AttributeGroup {
	private boolean named;

	private PersonProfile owner;

	private String name;

	/**
	 * Holds Attribute objects. getItems returns this live vector, and changes made through it do
	 * not mark the owner dirty.
	 */
	private Vector items;

	public AttributeGroup(PersonProfile owner, boolean named) {
		this.owner = owner;
		this.named = named;

		this.items = new Vector();
	}

	/**
	 * Reads the layout that write produces: named, name, item count, then each item.
	 */
	public AttributeGroup(PersonProfile owner, DataInputStream in)
			throws IOException {
		this.owner = owner;

		this.named = in.readBoolean();
		this.name = in.readUTF();
		this.items = new Vector();

		int j = in.readInt();
		for (int i = 0; i < j; i++) {
			items.addElement(new Attribute(this, in));
		}
	}

	public Vector getItems() {
		return items;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		owner.save();
	}

	public PersonProfile getOwner() {
		return owner;
	}

	public int getItemCount() {
		return items.size();
	}

	public Attribute getItem(int i) {
		return (Attribute) items.elementAt(i);
	}

	public void addItem(Attribute item) {
		items.addElement(item);
		owner.save();
	}

	/**
	 * Moves the item one position down; the last item wraps to the front.
	 * Returns the item's new index.
	 */
	public int cycleItem(int i) {
		// With items A, B, C: i=0 gives B, A, C and returns 1. i=2 gives C, A, B and returns 0.
		Object item1 = items.elementAt(i);
		Object item2;
		if (i == items.size() - 1) {
			items.removeElementAt(i);
			items.insertElementAt(item1, 0);
			owner.save();
			return 0;
		} else {
			item2 = items.elementAt(i + 1);
			items.setElementAt(item1, i + 1);
			items.setElementAt(item2, i);
			owner.save();
			return i + 1;
		}
	}

	public void removeItem(int i) {
		getItems().removeElementAt(i);
		owner.save();
	}

	public void write(DataOutputStream out)
			throws IOException {
		out.writeBoolean(named);
		// writeUTF rejects a null name, so groups built by the first constructor need setName
		// before writing.
		out.writeUTF(name);
		out.writeInt(items.size());
		for (int i = 0; i < items.size(); i++) {
			getItem(i).write(out);
		}
	}

	public boolean hasNames() {
		return named;
	}
}
