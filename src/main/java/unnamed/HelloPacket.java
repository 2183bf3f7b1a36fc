/*
 * Identifies a device by profile id, name and address. write emits type code 1 and then the fields
 * in the order the stream constructor reads them. The constructor does not read the code, so the
 * caller must have consumed it. Equality and the hash use only the id.
 */
package unnamed;

import lanrafen.app.SocioCell;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class HelloPacket implements Packet {
	private long id;
	private String name;
	private String address;

	/**
	 * Describes this device, from the own profile and the Bluetooth manager's local address.
	 */
	public HelloPacket() {
		id = SocioCell.profileStore.getOwnProfile().getId();
		name = SocioCell.profileStore.getOwnProfile().getName();
		address = SocioCell.bluetooth.getAddress();
	}

	public HelloPacket(DataInputStream din) throws IOException {
		id = din.readLong();

		name = din.readUTF();
		address = din.readUTF();
	}

	public String getName() {
		return name;
	}

	public long getId() {
		return id;
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeInt(1);
		out.writeLong(id);
		out.writeUTF(name);
		out.writeUTF(address);
	}


	public int hashCode() {
		// The hash comes from the id alone, which keeps it consistent with equals.
		return new Long(id).hashCode();
	}

	public boolean equals(Object o) {
		if (!(o instanceof HelloPacket)) {
			return false;
		}

		return id == ((HelloPacket) o).getId();
	}

	public String getAddress() {
		return address;
	}
}
