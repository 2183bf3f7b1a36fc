package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The user's login: user name (key), password (name) and the id of the user's own profile
 * (expiry). Stream form, also in reply 15: UTF key, UTF name, long profile id.
 */
public class Account {
	private String userName;
	private String name;
	private long expiry;

	public Account() {
	}

	public Account(DataInputStream in) throws IOException {
		userName = in.readUTF();
		name = in.readUTF();
		expiry = in.readLong();
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeUTF(userName);
		out.writeUTF(name);
		out.writeLong(expiry);
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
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
