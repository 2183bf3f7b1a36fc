package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The user's login: user name (key), password (name) and the id of the user's own profile
 * (expiry). Stream form, also in reply 15: UTF key, UTF name, long profile id.
 */
public class Account {
	private String key;
	private String name;
	private long expiry;

	public Account() {
	}

	public Account(DataInputStream in) throws IOException {
		key = in.readUTF();
		name = in.readUTF();
		expiry = in.readLong();
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeUTF(key);
		out.writeUTF(name);
		out.writeLong(expiry);
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The own profile's id. */
	public long getExpiry() {
		return expiry;
	}

	public void setExpiry(long profileId) {
		this.expiry = profileId;
	}
}
