/*
 * Sends a new-account request built from RegisterScreen fields. reschedule opens the connect menu
 * when no worker exists. Until the screen is marked submitted it runs a user name check instead;
 * after that it validates the name and password locally and schedules the packet. onFired either
 * shows the server's message or saves the returned profile, stores the account and loads the main
 * view.
 */
package unnamed;

import lanrafen.app.SocioCell;

import java.io.DataOutputStream;
import java.io.IOException;

public class RegisterRequest extends PendingRequest {
	// the screen holding the form
	private final RegisterScreen screen;

	public RegisterRequest(RegisterScreen screen) {
		// The id is random, yet equals treats any two register requests as equal.
		super(SocioCell.random.nextLong());
		this.screen = screen;
	}

	public void reschedule() {
		if (SocioCell.worker == null) {
			new ConnectMenu(this).init();
		} else {
			try {
				if (screen.submitted == false) {
					screen.request = new ProfileNameTask(screen);
					screen.request.reschedule();
					return;
				}
				if (screen.realNameField.getText().trim().length() == 0) {
					screen.infoLabel.setText("name is required.");
					screen.finished = false;
					return;
				} else if (screen.passwordField.getText().length() < 4) {
					screen.infoLabel
							.setText("password should be at least 4 characters.");
					screen.finished = false;
					return;
				}
				super.reschedule();
				screen.infoLabel.setText("please wait...");
			} catch (Exception e) {
				SocioCell.instance.showError("register", e);
			}
		}
	}

	public void onFired(Worker source, Object result) {
		timerTask.cancel();
		// A String result is a message from the server shown on the form; anything else must be a
		// PersonProfile.
		if (result instanceof String) {
			screen.finished = false;
			screen.infoLabel.setText((String) result);
		} else {
			PersonProfile response = (PersonProfile) result;
			SocioCell.dataStore.save(response);
			Account account = new Account();
			account.setUserName(screen.userName);
			account.setPassword(screen.passwordField.getText());
			account.setProfileId(response.getId());
			SocioCell.settings.setIdRange(0L, 0L);
			SocioCell.profileStore.setAccount(account);
			SocioCell.instance.loadMain();
			SocioCell.worker.enqueue(new SessionPacket(true));
		}
	}

	/**
	 * The field order is id, user name, password, an empty string, real name, the more text, then
	 * en.
	 */
	public void write(DataOutputStream output) throws IOException {
		output.writeInt(12);
		output.writeLong(id);
		output.writeUTF(screen.userName);
		output.writeUTF(screen.passwordField.getText());
		output.writeUTF("");
		output.writeUTF(screen.realNameField.getText());
		output.writeUTF(screen.moreField.getText());
		output.writeUTF("en");
	}

	public boolean equals(Object obj) {
		return obj instanceof RegisterRequest;
	}
}
