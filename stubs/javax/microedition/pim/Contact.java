/* Stand-in for JSR-75 Contact (see PIM): a name and at most one phone number. */
package javax.microedition.pim;

public class Contact {
    public static final int FORMATTED_NAME = 105;
    public static final int TEL = 115;

    private final String name, tel;

    Contact(String name, String tel) {
        this.name = name;
        this.tel = tel;
    }

    public int countValues(int field) {
        if (field == FORMATTED_NAME)
            return 1;
        return field == TEL && tel != null && tel.length() > 0 ? 1 : 0;
    }

    public String getString(int field, int index) {
        if (index >= countValues(field))
            throw new IndexOutOfBoundsException("no value " + index + " in field " + field);
        return field == TEL ? tel : name;
    }
}
