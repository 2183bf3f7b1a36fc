package unnamed;

import lanrafen.app.SocioCell;

import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

/**
 * Screen that sends an invite SMS to contacts that have a phone number. All of them start marked.
 */
public class InviteScreen extends BaseScreen implements CommandListener {

    /**
     * Key under which each entry stores its phone number. SmsSender reads it back with this same
     * object.
     */
    public static Object falseFlag = new Boolean(false);
    private BaseScreen previous;

    private ItemForm form;
    private FormItem messageField;
    private SelectableMenu contactList;

    public InviteScreen(BaseScreen basescreen) {
        previous = basescreen;
    }

    /**
     * Drops the form and its fields. init builds everything again, so marks and an edited message
     * do not survive.
     */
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
                "install social networking application for your mobile.", 120, 0, Resources.messageStyle);
        contactList = new SelectableMenu(null, 2, Resources.menuStyle);
        Exception failure = null;
        try {
            // 1 and 1 are PIM.CONTACT_LIST and PIM.READ_ONLY. Fields 105 and 115 are
            // Contact.FORMATTED_NAME and Contact.TEL, and only their first values are used.
            Enumeration enumeration = ((ContactList) PIM.getInstance().openPIMList(1, 1)).items();
            while (enumeration.hasMoreElements()) {
                Contact contact = (Contact) enumeration.nextElement();
                // only contacts that have a phone number
                if (contact.countValues(115) != 0) {
                    ChoiceElement choiceelement = new ChoiceElement(contact.getString(105, 0), null,
                            2, Resources.contactStyle);
                    choiceelement.setProperty(falseFlag, contact.getString(115, 0));
                    contactList.addItem(choiceelement);
                }
            }
        } catch (Exception exception) {
            // The form still opens with the contacts read before the failure; the error is shown
            // over it.
            failure = exception;
        }
        for (int i = 0; i < contactList.size(); i++) {
            contactList.setSelected(i, true);
        }

        Object obj = null;
        form.addItem(messageField);
        form.addItem(contactList);
        form.addCommand(SocioCell.cancelCommand);
        form.addCommand(SocioCell.okCommand);
        form.addCommand(SocioCell.markAllCommand);
        form.addCommand(SocioCell.unmarkAllCommand);
        form.setCommandListener(this);
        show(form);
        if (failure != null) {
            SocioCell.instance.showError("read contacts", failure);
        }
    }

    public void commandAction(Command command, Displayable _disp) {
        if (command == SocioCell.okCommand) {
            (new SmsSender(this)).start();
            // SmsSender copied the text and recipients in its constructor, so leaving the screen
            // does not affect the send.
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
     * Accessors used by SmsSender.
     */
    static FormItem getMessage(InviteScreen inviteScreen) {
        return inviteScreen.messageField;
    }

    static SelectableMenu getContacts(InviteScreen inviteScreen) {
        return inviteScreen.contactList;
    }
}
