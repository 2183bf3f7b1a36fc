/*
 * Screen that invites phone contacts by SMS. init reads the device contact list through the PIM
 * API and lists every contact that has a phone number, all selected, below a message field. OK
 * hands the message and the marked numbers to an SmsSender thread and returns to the previous
 * screen. close drops the form and its items, so after a pause init rereads the contacts and
 * re-selects all of them. The static accessors let SmsSender read the message field and the
 * contact list.
 */
package unnamed;

import lanrafen.app.SocioCell;

import java.util.Enumeration;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.pim.Contact;
import javax.microedition.pim.PIM;

public class InviteScreen extends BaseScreen implements CommandListener {

    /**
     * Shared key under which each contact's phone number is stored on its choice element and read
     * back by SmsSender.
     */
    public static Object phoneKey = new Boolean(false);
    private BaseScreen previous;

    private ItemForm form;
    private FormItem messageField;
    private SelectableMenu contactList;

    public InviteScreen(BaseScreen previousScreen) {
        previous = previousScreen;
    }

    public void close() {
        if (form != null) {
            form.dispose();
        }
        form = null;
        messageField = null;
        contactList = null;
    }

    public void init() {
        form = new ItemForm("invite friends", Resources.inviteStyle);
        messageField = new FormItem("message",
                "install social networking application for your mobile.", 120, TextField.ANY, Resources.messageStyle);
        contactList = new SelectableMenu(null, Choice.MULTIPLE, Resources.menuStyle);
        Exception failure = null;
        try {
            // Only the first name and the first phone number of a contact are used.
            Enumeration enumeration = PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY).items();
            while (enumeration.hasMoreElements()) {
                Contact contact = (Contact) enumeration.nextElement();
                // only contacts that have a phone number
                if (contact.countValues(Contact.TEL) != 0) {
                    ChoiceElement choice = new ChoiceElement(contact.getString(Contact.FORMATTED_NAME, 0), null,
                            Choice.MULTIPLE, Resources.contactStyle);
                    choice.setProperty(phoneKey, contact.getString(Contact.TEL, 0));
                    contactList.addItem(choice);
                }
            }
        } catch (Exception exception) {
            // The form still opens with the contacts read before the failure; the error is shown
            // over it.
            failure = exception;
        }
        // Every listed contact starts selected, so OK without changes invites all of them.
        for (int i = 0; i < contactList.size(); i++) {
            contactList.setSelected(i, true);
        }

        form.addItem(messageField);
        form.addItem(contactList);
        form.addCommand(SocioCell.cancelCommand);
        form.addCommand(SocioCell.okCommand);
        form.addCommand(SocioCell.markAllCommand);
        form.addCommand(SocioCell.unmarkAllCommand);
        form.setCommandListener(this);
        show(form);
        // The error form is shown after the invite form, so it appears on top of it.
        if (failure != null) {
            SocioCell.instance.showError("read contacts", failure);
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        // The SmsSender constructor copies the message and marked numbers on this thread before
        // switchTo leaves the screen; sending then runs in the background.
        if (command == SocioCell.okCommand) {
            (new SmsSender(this)).start();
            switchTo(previous);
        } else if (command == SocioCell.cancelCommand) {
            switchTo(previous);
        } else if (command == SocioCell.markAllCommand) {
            for (int i = 0; i < contactList.size(); i++) {
                contactList.setSelected(i, true);
            }
        } else if (command == SocioCell.unmarkAllCommand) {
            for (int i = 0; i < contactList.size(); i++) {
                contactList.setSelected(i, false);
            }
        }
    }

    /**
     * Package-level access to the private fields for SmsSender; both return null once close has
     * run.
     */
    static FormItem getMessage(InviteScreen inviteScreen) {
        return inviteScreen.messageField;
    }

    static SelectableMenu getContacts(InviteScreen inviteScreen) {
        return inviteScreen.contactList;
    }
}
