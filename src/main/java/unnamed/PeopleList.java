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
		int count = data.readInt();
		pairs = new Object[count * 2];

		for (int i = 0; i < count; i++) {
			pairs[2 * i] = new Long(data.readLong());
			String name = data.readUTF();
			pairs[2 * i + 1] = name;
			// Per entry the stream holds a long id, a UTF name, a type byte, the latitude and longitude as
			// UTF strings and a long date.
			String source = LocationEstimate.typeName(data.readByte());
			Real lat = Real.parse(data.readUTF(), 10);
			Real lon = Real.parse(data.readUTF(), 10);
			Place place = new PersonPlace(lat, lon,
					(Long) pairs[2 * i]);
			StringBuffer description = new StringBuffer();
			description.append(NavigationBar.formatDate(data.readLong()));
			description.append("\n");
			description.append(source);
			place.name = name;
			place.description = description.toString();
			entries.addElement(place);
		}
	}
}
