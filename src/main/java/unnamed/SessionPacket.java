package unnamed;

import lanrafen.app.SocioCell;

import java.io.DataOutputStream;
import java.io.IOException;

public class SessionPacket implements Packet {
	private boolean enabled;

	public SessionPacket(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Type 2: user name, password, Bluetooth address, then a flag that is true when enabled or
	 * when uploads are not Bluetooth-only.
	 */
	public void write(DataOutputStream out) throws IOException {
		out.writeInt(2);
		Account account = SocioCell.profileStore.getAccount();
		out.writeUTF(account.getUserName());
		out.writeUTF(account.getPassword());
		out.writeUTF(SocioCell.bluetooth.getAddress());
		out.writeBoolean(this.enabled || !SocioCell.settings.isBluetoothUploadOnly());
	}

	/**
	 * Every SessionPacket equals every other, whatever its flag.
	 */
	public boolean equals(Object o) {
		return (o instanceof SessionPacket);
	}
}
