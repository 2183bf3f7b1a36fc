/*
 * Stand-in for the phone's address book (JSR-75 PIM, javax.microedition.pim), which no
 * package serves for MicroEmulator. Only the members the app calls. The contacts are read
 * from the text file named by the system property "pim.contacts": one contact a line,
 * "name;phone number" (a line without ';' is a contact with no number).
 */
package javax.microedition.pim;

public class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    private static final PIM instance = new PIM();

    public static PIM getInstance() {
        return instance;
    }

    public PIMList openPIMList(int type, int mode) throws PIMException {
        if (type != CONTACT_LIST)
            throw new PIMException("only the contact list is available");
        String file = System.getProperty("pim.contacts");
        if (file == null)
            throw new PIMException("no address book (pim.contacts not set)");
        try {
            return new ContactList(java.nio.file.Files.readAllLines(java.nio.file.Paths.get(file),
                    java.nio.charset.StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new PIMException(e.toString());
        }
    }
}
