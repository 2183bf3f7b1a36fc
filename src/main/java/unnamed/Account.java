package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The user's login: user name, password and the id of the user's own profile. Stream form, also
 * in reply 15: UTF user name, UTF password, long profile id.
 */
public class Account {
	private String userName;
	private String password;
	private long profileId;

	public Account() {
	}

	public Account(DataInputStream in) throws IOException {
		userName = in.readUTF();
		password = in.readUTF();
		profileId = in.readLong();
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeUTF(userName);
		out.writeUTF(password);
		out.writeLong(profileId);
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

	public long getProfileId() {
		return profileId;
	}

	public void setProfileId(long profileId) {
		this.profileId = profileId;
	}
}
