/* Stand-in for JSR-75 ContactList (see PIM): the contacts of the address book file. */
package javax.microedition.pim;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * Unlike JSR-75, where ContactList is an interface, this stub is a class filled from "name;phone"
 * text lines.
 */
public class ContactList implements PIMList {
    private final Vector contacts = new Vector();

    ContactList(List<String> lines) {
        for (String line : lines) {
            if (line.trim().length() == 0)
                continue;
            int sep = line.indexOf(';');
            contacts.addElement(sep < 0 ? new Contact(line.trim(), null)
                    : new Contact(line.substring(0, sep).trim(), line.substring(sep + 1).trim()));
        }
    }

    public Enumeration items() {
        return contacts.elements();
    }
}
