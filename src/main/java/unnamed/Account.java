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
	private String password;
	private long expiry;

	public Account() {
	}

	public Account(DataInputStream in) throws IOException {
		userName = in.readUTF();
		password = in.readUTF();
		expiry = in.readLong();
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeUTF(userName);
		out.writeUTF(password);
		out.writeLong(expiry);
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** The own profile's id. */
	public long getExpiry() {
		return expiry;
	}

	public void setExpiry(long profileId) {
		this.expiry = profileId;
	}
}
