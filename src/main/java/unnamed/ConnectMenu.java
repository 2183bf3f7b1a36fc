/*
 * Offers four connection choices and acts on the one picked. Connect now stops any old connector
 * and starts a fresh ServerConnector thread with auto-connect off. Disconnect stops and clears the
 * connector. Always connect turns auto-connect on and starts a connector only if none exists. The
 * Bluetooth choice queues a gateway search. Each choice and cancel then returns to nextScreen, and
 * any pending request is rescheduled after a connect.
 */
package unnamed;

import lanrafen.app.SocioCell;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Asks whether to setup a connection or not.
 */
public class ConnectMenu extends BaseScreen implements CommandListener {


    /**
     * The menu exists only between init and close.
     */
    private ChoiceScreen menu;
    private BaseScreen nextScreen;
    private PendingRequest request;

    /**
     * Constructs.
     * @param request Task to reschedule once connected.
     */
    public ConnectMenu(PendingRequest request) {
        // The screen shown at construction time is the one returned to after a choice.
        nextScreen = currentScreen;
        this.request=request;

    }

    /**
     * Constructs.
     */
    public ConnectMenu() {
        // Without a request nothing is rescheduled, and the gateway search gets null.
        nextScreen = new HomeMenu();

    }

    /**
     * Destroys resources momentarily.
     */
    public void close() {
        finished = true;

        if (menu != null) {
            menu.dispose();
        }
        menu = null;

    }

    public void init() {

        menu = new ChoiceScreen("connect", Choice.IMPLICIT, Resources.menuStyle);

        menu.append(new ChoiceElement("connect for Now", null, Choice.IMPLICIT, Resources.menuItemStyle));

        menu.append(new ChoiceElement("disconnect", null, Choice.IMPLICIT, Resources.menuItemStyle));

        menu.append(new ChoiceElement("always connect", null, Choice.IMPLICIT, Resources.menuItemStyle));



        menu.append(new ChoiceElement("connect bluetooth", null, Choice.IMPLICIT, Resources.menuItemStyle));

        // Indices follow append order: 2 is "always connect" and 0 is "connect for Now".
        if (SocioCell.settings.isAutoConnect()) {
            menu.setSelected(2, true);
        }
        else {
            menu.setSelected(0, true);
        }

        menu.addCommand(SocioCell.cancelCommand);
        menu.setSelectCommand(SocioCell.okCommand);


        menu.setCommandListener(this);
        show(menu);
        // finished is cleared only after the menu is shown.
        finished = false;
    }

    public void commandAction(Command c, Displayable d) {
        if (c == SocioCell.cancelCommand) {
            switchTo(nextScreen);
        }
        else if (c == SocioCell.okCommand) {
            if (menu.getSelectedIndex() == 0) {
                SocioCell.settings.setAutoConnect(false);

                // The old connector is stopped before its reference is replaced.
                if (SocioCell.worker != null) {
                    SocioCell.worker.stop();
                }

                SocioCell.worker = new ServerConnector();
                // The worker is cast to Runnable, so ServerConnector has to implement it to run on
                // its own thread.
                new Thread((Runnable) SocioCell.worker).start();

                if (request != null) {
                    request.reschedule();
                }

                switchTo(nextScreen);
            }
            else if (menu.getSelectedIndex() == 1) {
                SocioCell.settings.setAutoConnect(false);

                if (SocioCell.worker != null) {
                    SocioCell.worker.stop();
                }

                // A null worker marks "no connection". Choice 2 relies on it to decide whether to
                // start one.
                SocioCell.worker = null;
                switchTo(nextScreen);
            }
            else if (menu.getSelectedIndex() == 2) {
                SocioCell.settings.setAutoConnect(true);

                // An already running connector is kept rather than restarted.
                if (SocioCell.worker == null) {
                    SocioCell.worker = new ServerConnector();
                    new Thread((Runnable) SocioCell.worker).start();
                }

                if (request != null) {
                    request.reschedule();
                }

                switchTo(nextScreen);
            }
            else if (menu.getSelectedIndex() == 3) {
                // The request, possibly null, is handed to the search so it can be rescheduled
                // later.
                SocioCell.bluetooth.enqueue(new GatewaySearch(request));
                switchTo(nextScreen);
            }
        }
    }

}
