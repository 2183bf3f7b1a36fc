/*
 * Shows the account registration form and reacts to it. ok starts a RegisterRequest, login
 * switches to the login screen, and exit ends the app. Each edit of the user name field clears
 * submitted and starts a fresh ProfileNameTask. RegisterRequest reads the public fields and
 * updates infoLabel and finished directly.
 */
package unnamed;

import lanrafen.app.SocioCell;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public class RegisterScreen extends BaseScreen implements ChangeListener,
		CommandListener {
	private ItemForm registerForm;
	public ButtonItem infoLabel;
	public FormItem userNameField;
	public FormItem passwordField;
	public FormItem realNameField;
	public FormItem moreField;
	public boolean submitted;
	public String userName;
	public ProfileNameTask request;

	/**
	 * Sets finished and discards the form, so the next init rebuilds every field empty.
	 */
	public void close() {
		finished = true;
		if (registerForm != null) {
			registerForm.dispose();
		}
		registerForm = null;
	}

	public void init() {
		finished = false;
		// The form is built once and reused across init calls until close drops it.
		if (registerForm == null) {
			registerForm = new ItemForm("register", Styles.titleStyle);
			infoLabel = new ButtonItem(null,
					"visit app.example later for facebook integration & more.",
					Styles.infoStyle);
			registerForm.addItem(infoLabel);
			userNameField = new InputField("user name", "", 64, TextField.ANY,
					Styles.inputStyle);
			passwordField = new InputField("password", "", 64,
					TextField.PASSWORD, Styles.inputStyle);
			realNameField = new InputField("name", "", 64, TextField.ANY, Styles.inputStyle);
			moreField = new InputField("more", "", 255, TextField.ANY, Styles.inputStyle);
			registerForm.addItem(userNameField);
			registerForm.addItem(passwordField);
			registerForm.addItem(realNameField);
			registerForm.addItem(moreField);
			registerForm.addCommand(SocioCell.okCommand);
			registerForm.addCommand(SocioCell.exitCommand);
			registerForm.addCommand(SocioCell.loginCommand);
			registerForm.setCommandListener(this);
			registerForm.setChangeListener(this);
		}
		BaseScreen.show(registerForm);
		// The agreement resource is read in chunks of up to 1024 characters while the reader
		// reports ready, and any failure is only printed.
		String agreement = "";
		try {
			InputStream in = new ResourceLoader("resource://agreement.txt")
					.openInputStream();
			Reader reader = new InputStreamReader(in, "UTF-8");
			char[] buffer = new char[1024];
			try {
				while (reader.ready()) {
					int len = reader.read(buffer);
					agreement += new String(buffer, 0, len);
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void commandAction(Command c, Displayable d) {
		if (c == SocioCell.okCommand) {
			new RegisterRequest(this).reschedule();
		} else if (c == SocioCell.loginCommand) {
			switchTo(new LoginScreen());
		} else if (c == SocioCell.exitCommand) {
			SocioCell.instance.destroyApp(false);
		}
	}

	/**
	 * Only user name edits matter here. While submitted is false, RegisterRequest reruns the name
	 * check instead of sending.
	 */
	public void onItemChanged(Item c) {
		// user name changed
		if (c == userNameField) {
			this.submitted = false;
			request = new ProfileNameTask(this);
			request.reschedule();
		}
	}
}
