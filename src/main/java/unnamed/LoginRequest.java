package unnamed;

import lanrafen.app.SocioCell;

import java.io.DataOutputStream;
import java.io.IOException;

public class LoginRequest extends PendingRequest {

	private String userName, password;
	private LoginScreen screen;

	public LoginRequest(LoginScreen screen) {
		// The request id is a fresh random long.
		super(SocioCell.random.nextLong());
		this.screen = screen;
		this.userName = screen.nameField.getText();
		this.password = screen.passwordField.getText();
	}

	public void write(DataOutputStream out) throws IOException {
		// Wire order is int tag, request id, userName, password. The reader must follow this order.
		out.writeInt(14);
		out.writeLong(id);
		out.writeUTF(userName);
		out.writeUTF(password);
	}

	public void reschedule() {
		super.reschedule();
		screen.status.setText("please wait...");
	}

	public void onFired(Worker connection, Object data) {
		// A String result is a message shown to the user. Any other result is expected as
		// {Account, PersonProfile}.
		timerTask.cancel();
		if (data instanceof String)
			screen.status.setText((String) data);
		else {
			Object[] results = (Object[]) data;
			Account account = (Account) results[0];
			PersonProfile profile = (PersonProfile) results[1];
			SocioCell.dataStore.save(profile);
			System.out.println(account.getProfileId());
			System.out.println(profile.getId());
			System.out.println(SocioCell.dataStore.loadProfile(account.getProfileId()));
			// Drops the id range of the previous account; a new one is asked for.
			SocioCell.settings.setIdRange(0L, 0L);
			SocioCell.profileStore.setAccount(account);
			SocioCell.instance.loadMain();
			SocioCell.worker.enqueue(new SessionPacket(true));
		}
	}

	public boolean equals(Object obj) {
		// Requests match by userName alone, so an equal request already queued is found.
		return (obj instanceof LoginRequest)
		 && ((LoginRequest) obj).userName.equals(userName);
	}
}
