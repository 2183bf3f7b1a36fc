/*
 * Holds one record with an id, a kind, a name, a byte payload and content that is either a byte
 * body or text, and reads and writes it in one binary layout.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class StoredRecord {
	public String text;
	public long recordId;
	public String name;
	public byte[] data;
	public byte[] body;
	public int kind;
	
	/**
	 * The layout is a long id, an int kind, a UTF name, an int length and that many data bytes,
	 * then an int length and the body, or a UTF text when that length is 0; text stays null when a
	 * body is present.
	 */
	public StoredRecord(DataInputStream in) throws IOException {
		recordId = in.readLong();
		kind = in.readInt();
		name = in.readUTF();
		int length = in.readInt();
		data = new byte[length];
		if (length > 0)
			in.readFully(data);
		length = in.readInt();
		body = new byte[length];
		// an empty body means the content is stored as text instead
		if (length == 0)
			text = in.readUTF();
		else
			in.readFully(body);
	}

	public void writeTo(DataOutputStream out) throws IOException {
		out.writeLong(recordId);
		out.writeInt(kind);
		out.writeUTF(name);
		out.writeInt(data.length);
		if (data.length > 0)
			out.write(data);
		out.writeInt(body.length);
		if (body.length > 0)
			out.write(body);
		else
			out.writeUTF(text);
	}

	public byte[] toBytes() throws IOException {
		ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(outBytes);
		writeTo(out);
		out.flush();
		outBytes.flush();
		return outBytes.toByteArray();
	}
}
