package unnamed;

import lanrafen.app.SocioCell;

import java.util.TimerTask;

/**
 * Opens the page of the person with the given profile id from the people map. A profile not
 * stored on the phone is asked for first; the page opens once it has arrived (checked each second,
 * for up to 30 s, while the map is open).
 */
public class OpenProfileTask extends TimerTask {
    private final NavigatorForm form;
    private final long id;
    private int tries;

    public OpenProfileTask(NavigatorForm form, long id) {
        this.form = form;
        this.id = id;
    }

    public void execute() {
        if (!open()) {
            form.parent.navigator.showStatus("Loading profile...");
            new ProfileRequest(id).reschedule();
            SocioCell.timer.schedule(this, 1000, 1000);
        }
    }

    public void run() {
        if (form.parent.finished || ++tries > 30 || open()) {
            cancel();
        }
    }

    private boolean open() {
        PersonProfile profile = SocioCell.dataStore.loadProfile(id);
        if (profile == null) {
            return false;
        }
        form.parent.switchTo(new ItemListScreen(form.parent, profile));
        return true;
    }
}
