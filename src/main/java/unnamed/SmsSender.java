/*
 * Background thread that sends the invite text as one SMS to each phone number marked on an
 * InviteScreen. The constructor snapshots the message and numbers while the screen's items still
 * exist. run then opens an sms connection per number, appends the site link to the text and sends
 * it.
 */
package unnamed;

import lanrafen.app.SocioCell;

import java.util.Vector;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

class SmsSender extends Thread {

    private String message;
    private Vector recipients;
    final InviteScreen owner;

    public SmsSender(InviteScreen inviteScreen) {
        super();
        recipients = new Vector();
        this.owner = inviteScreen;
        message = InviteScreen.getMessage(inviteScreen).getText();
        for (int i = 0; i < InviteScreen.getContacts(inviteScreen).size(); i++) {
            if (InviteScreen.getContacts(inviteScreen).isItemMarked(i)) {
                // Each number is the property stored under InviteScreen.phoneKey on a marked item.
                recipients.addElement(InviteScreen.getContacts(inviteScreen).getItemAt(i).getProperty(InviteScreen.phoneKey));
            }
        }
    }

    public void run() {
        MessageConnection msgConn = null;
        if (recipients.size() == 0) {
            return;
        }

        for (int i = 0; i < recipients.size(); i++) {
            try {
                String address = (new StringBuffer()).append("sms://").append(recipients.elementAt(i)).toString();
                msgConn = (MessageConnection) Connector.open(address);
                TextMessage textMsg = (TextMessage) msgConn.newMessage(MessageConnection.TEXT_MESSAGE);
                textMsg.setAddress(address);
                textMsg.setPayloadText((new StringBuffer()).append(message).append(" http://m.appsite.example").toString());
                msgConn.send(textMsg);
            } catch (Exception exception) {
                // A failed number is reported on the error form and the loop goes on to the next
                // one; errors while closing are ignored.
                SocioCell.instance.showError("send sms", exception);
            } finally {
                try {
                    msgConn.close();
                } catch (Exception exception1) {
                }
            }
        }

    }
}
