/*
 * Ordered list of AttributeGroup records belonging to one PersonProfile. add, removeAt and moveUp
 * call owner.save() after each change, while get and size only read. writeTo writes the count and
 * then each record, which is the layout the stream constructor reads back.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class AttributeGroups {
    private PersonProfile owner;
    private Vector items = new Vector();
    
    /**
     * Reads a count followed by that many AttributeGroup records, the same layout writeTo
     * produces.
     */
    public AttributeGroups(PersonProfile owner, DataInputStream datainputstream)
	throws IOException {
	this.owner = owner;
	int i = datainputstream.readInt();
	for (int j = 0; j < i; j++)
	    items.addElement(new AttributeGroup(owner, datainputstream));
    }
    
    public AttributeGroups(PersonProfile owner) {
	this.owner = owner;
    }
    
    private Vector getItems() {
	return items;
    }
    
    public AttributeGroup get(int i) {
	return (AttributeGroup) items.elementAt(i);
    }
    
    /**
     * Swaps the entry with the one before it and returns the entry's new index. Index 0 instead
     * wraps to the end, so with 4 groups moveUp(0) returns 3. An out-of-range index throws from
     * elementAt before anything is saved.
     */
    public int moveUp(int i) {
	Object o = items.elementAt(i);
	if (i == 0) {
	    items.removeElementAt(0);
	    items.addElement(o);
	    owner.save();
	    return items.size() - 1;
	}
	Object previous = items.elementAt(i - 1);
	items.setElementAt(o, i - 1);
	items.setElementAt(previous, i);
	owner.save();
	return i - 1;
    }
    
    public int size() {
	return getItems().size();
    }
    
    public void removeAt(int i) {
	getItems().removeElementAt(i);
	owner.save();
    }
    
    public void add(AttributeGroup group) {
	items.addElement(group);
	owner.save();
    }
    
    public void writeTo(DataOutputStream dataoutputstream) throws IOException {
	dataoutputstream.writeInt(items.size());
	for (int i = 0; i < items.size(); i++)
	    ((AttributeGroup) items.elementAt(i)).write(dataoutputstream);
    }
}
