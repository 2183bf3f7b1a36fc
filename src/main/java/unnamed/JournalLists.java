package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class JournalLists {
    private PersonProfile owner;
    private Vector entries;
    
    /**
     * A new list starts with one entry named "write".
     */
    public JournalLists(PersonProfile profile) {
	owner = profile;
	entries = new Vector();
	JournalList list = new JournalList(profile);
	list.setName("write");
	entries.addElement(list);
    }
    
    /**
     * Reads a count followed by that many JournalList records, matching writeTo.
     */
    public JournalLists(PersonProfile profile, DataInputStream datainputstream)
	throws IOException {
	owner = profile;
	entries = new Vector();
	int i = datainputstream.readInt();
	for (int j = 0; j < i; j++)
	    entries.addElement(new JournalList(profile, datainputstream));
    }
    
    public void writeTo(DataOutputStream dataoutputstream) throws IOException {
	dataoutputstream.writeInt(entries.size());
	for (int i = 0; i < entries.size(); i++)
	    ((JournalList) entries.elementAt(i)).writeTo(dataoutputstream);
    }
    
    public int size() {
	return entries.size();
    }
    
    public void add(JournalList list) {
	entries.addElement(list);
	owner.save();
    }
    
    public void removeAt(int i) {
	entries.removeElementAt(i);
	owner.save();
    }
    
    public JournalList get(int i) {
	return (JournalList) entries.elementAt(i);
    }
    
    public PersonProfile getOwner() {
	return owner;
    }
    
    /**
     * Index 0 never moves, and an index out of range comes back unchanged. Index 1 wraps to the
     * end, e.g. size 4 returns 3. Like add and removeAt, a move saves the owner.
     */
    public int moveUp(int i) {
	if (i > 0 && i < entries.size()) {
	    if (i == 1) {
		Object object = entries.elementAt(i);
		entries.removeElementAt(1);
		entries.addElement(object);
		owner.save();
		return entries.size() - 1;
	    }
	    Object object = entries.elementAt(i);
	    // Swaps with the previous entry.
	    entries.setElementAt(entries.elementAt(i - 1), i);
	    entries.setElementAt(object, i - 1);
	    owner.save();
	    return i - 1;
	}
	return i;
    }
}
