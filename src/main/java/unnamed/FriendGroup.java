package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/** A group of entries. */
public class FriendGroup {
  
  private PersonProfile owner;
  private String title;
  private Vector entries;

  public FriendGroup (PersonProfile profile) {
    owner = profile;
    entries = new Vector();
  }

  /**
   * Reads the layout that write produces: the title, then the count, then each entry. The order
   * must stay the same in both.
   */
  public FriendGroup (PersonProfile profile, DataInputStream in) throws IOException {
    owner = profile;
    title = in.readUTF();
    entries = new Vector();
    int size = in.readInt();
    for (int i = 0; i < size; i++) {
      entries.addElement(new ProfileEntry(this, in));
    }
  }

  public void setTitle (String title) {
    this.title = title;
    owner.save();
  }

  public String getTitle () {
    return title;
  }

  public int getEntryCount () {
    return entries.size();
  }

  public void addEntry (ProfileEntry entry) {
    entries.addElement(entry);
    owner.save();
  }

  public ProfileEntry getEntry (int index) {
    return (ProfileEntry) entries.elementAt(index);
  }

  /** Moves an entry one step down; the last one wraps to the top. Returns its new index. */
  public int moveEntryDown (int index) {
    // For example, [a,b,c] with index 2 becomes [c,a,b] and returns 0. With index 1 it becomes
    // [a,c,b] and returns 2.
    Object moved = entries.elementAt(index);
    if (index == entries.size() - 1) {
      entries.removeElementAt(index);
      entries.insertElementAt(moved, 0);
      owner.save();
      return 0;
    }
    Object next = entries.elementAt(index + 1);
    entries.setElementAt(moved, index + 1);
    entries.setElementAt(next, index);
    owner.save();
    return index + 1;
  }

  public void removeEntry (int index) {
    entries.removeElementAt(index);
    owner.save();
  }

  /**
   * writeUTF throws on a null title, so a FriendGroup made with the first constructor needs setTitle
   * before it is written.
   */
  public void write (DataOutputStream out) throws IOException {
    out.writeUTF(title);
    out.writeInt(entries.size());
    for (int i = 0; i < entries.size(); i++) {
      ((ProfileEntry) entries.elementAt(i)).save(out);
    }
  }
}
