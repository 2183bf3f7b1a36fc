package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A position estimate from one source (GPS fix, the server's guess from the IP address, or a
 * Bluetooth peer's estimate). As a packet it is opcode 30 followed by its body: long timestamp,
 * long latitude, long longitude, both as Double.doubleToLongBits.
 * The type is not on the wire; the reader knows the source.
 */
public class LocationEstimate implements Packet {
	public static final byte TYPE_GPS = 0;
	public static final byte TYPE_IP = 1;
	public static final byte TYPE_BLUETOOTH = 2;

	public byte type;
	public long timestamp;
	public long latitude;
	public long longitude;

	/**
	 * A new GPS estimate stamped now.
	 */
	public LocationEstimate() {
		type = TYPE_GPS;
		timestamp = System.currentTimeMillis();
	}

	public LocationEstimate(int type, DataInputStream in) throws IOException {
		this.type = (byte) type;
		timestamp = in.readLong();
		latitude = in.readLong();
		longitude = in.readLong();
	}

	public static String typeName(byte type) {
		if (type == TYPE_GPS)
			return "gps";
		if (type == TYPE_IP)
			return "ip";
		if (type == TYPE_BLUETOOTH)
			return "bluetooth";
		return "unknown";
	}

	public void writeBody(DataOutputStream out) throws IOException {
		out.writeLong(timestamp);
		out.writeLong(latitude);
		out.writeLong(longitude);
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeInt(30);
		writeBody(out);
	}
}
