/*
 * Builds the login form once and reuses it on later init calls until close disposes of it.
 * commandAction turns OK into a LoginRequest, which reads the name and password fields and writes
 * its progress and any message into status.
 */
package unnamed;

import lanrafen.app.SocioCell;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * Login screen: user name, password and a status line. OK sends the login request (LoginRequest,
 * opcode 14); "register" goes back to the registration screen.
 */
public class LoginScreen extends BaseScreen implements CommandListener {
	private ItemForm form;
	public FormItem nameField;
	public FormItem passwordField;
	public ButtonItem status;

	public void close() {
		finished = true;
		if (form != null) {
			form.dispose();
		}
		// Clearing form makes the next init build fresh fields, so text typed earlier is lost.
		form = null;
	}

	public void init() {
		finished = false;
		if (form == null) {
			form = new ItemForm("login", Styles.titleStyle);
			status = new ButtonItem(null, "", Styles.infoStyle);
			nameField = new InputField("user name", "", 64, TextField.ANY, Styles.inputStyle);
			passwordField = new InputField("password", "", 64, TextField.PASSWORD, Styles.inputStyle);
			form.addItem(status);
			form.addItem(nameField);
			form.addItem(passwordField);
			form.addCommand(SocioCell.okCommand);
			form.addCommand(SocioCell.registerCommand);
			form.addCommand(SocioCell.exitCommand);
			form.setCommandListener(this);
		}
		BaseScreen.show(form);
	}

	public void commandAction(Command c, Displayable d) {
		if (c == SocioCell.okCommand) {
			// Each OK builds a new request from the current field text.
			new LoginRequest(this).reschedule();
		} else if (c == SocioCell.registerCommand) {
			switchTo(new RegisterScreen());
		} else if (c == SocioCell.exitCommand) {
			SocioCell.instance.destroyApp(false);
		}
	}
}
