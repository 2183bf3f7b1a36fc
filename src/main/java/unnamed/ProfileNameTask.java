/*
 * Request that asks the server whether the user name typed on the registration screen is free.
 * reschedule normalises the name and sends it only when it has at least three characters. write
 * serialises the request, and onFired shows the answer and sets the screen's submitted flag,
 * ignoring replies to a request the screen has replaced.
 */
package unnamed;

import lanrafen.app.SocioCell;

import java.io.DataOutputStream;
import java.io.IOException;

public class ProfileNameTask extends PendingRequest {

    private final RegisterScreen screen;

    public ProfileNameTask(RegisterScreen screen) {
        super(SocioCell.random.nextLong());
        this.screen = screen;
    }

    public void reschedule() {
        // The name is trimmed and lower-cased, so " Ann " is checked as "ann"; write sends this
        // stored name.
        screen.userName = screen.userNameField.getText().trim().toLowerCase();
        if (screen.userName.length() < 3) {
            screen.infoLabel.setText("user name should be at least 3 characters.");
            screen.submitted = false;
        } else {
            screen.infoLabel.setText("check user name");
            super.reschedule();
        }
    }

    public void write(DataOutputStream out)
            throws IOException {
        out.writeInt(10);
        out.writeLong(id);
        out.writeUTF(screen.userName);
    }

    public void onFired(Worker source, Object result) {
        timerTask.cancel();
        // ignore answers to an outdated request
        if (screen.request != this) {
            return;
        }
        if (((Boolean) result).booleanValue()) {
            screen.infoLabel.setText(
                    "your profile will be at appsite.example/profile/user/" + screen.userName + ".");
            screen.submitted = true;
            return;
        } else {
            screen.infoLabel.setText("user name is not available.");
            screen.submitted = false;
            return;
        }
    }

    /**
     * Any two ProfileNameTask objects are equal, whatever their ids.
     */
    public boolean equals(Object obj) {
        return obj instanceof ProfileNameTask;
    }
}
