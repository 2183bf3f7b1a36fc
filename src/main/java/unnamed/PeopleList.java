package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * pairs holds each id at an even index and its name at the next odd one, in the same order as
 * entries.
 */
public class PeopleList {
	public Vector entries = new Vector();
	public Object[] pairs;

	public PeopleList(DataInputStream data) throws IOException {
		int numPhones = data.readInt();
		pairs = new Object[numPhones * 2];

		for (int i = 0; i < numPhones; i++) {
			pairs[2 * i] = new Long(data.readLong());
			String numItems = data.readUTF();
			pairs[2 * i + 1] = numItems;
			// Per entry the stream holds a long id, a UTF name, a type byte, two UTF strings and a
			// long date.
			String position = LocationEstimate.typeName(data.readByte());
			Real latId = Real.parse(data.readUTF(), 10);
			Real longId = Real.parse(data.readUTF(), 10);
			Place phone = new PersonPlace(latId, longId,
					(Long) pairs[2 * i]);
			StringBuffer description = new StringBuffer();
			description.append(DateForm.formatDate(data.readLong()));
			description.append("\n");
			description.append(position);
			phone.name = numItems;
			phone.description = description.toString();
			entries.addElement(phone);
		}
	}
}
