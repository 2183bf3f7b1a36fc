/*
 * The form is built from the own profile's link groups, and on OK the group is created or renamed
 * before moving to a ProfileScreen. The screen is in create mode when groupIndex is -1, which
 * happens only through the one-argument constructor; otherwise it edits the group at that index.
 */
package unnamed;

import lanrafen.app.SocioCell;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * Creates a link group of the own profile (its name, and whether its entries carry names too), or
 * renames an existing one. Returns to the group's page of the profile.
 */
public class GroupEditorScreen extends BaseScreen implements CommandListener {
    private BaseScreen parent;
    /**
     * -1 means a new group is being created; any other value is an index into the own profile's
     * links.
     */
    private int groupIndex = -1;
    private ItemForm form;
    private FormItem nameField;
    private SelectableMenu namedBox;

    public GroupEditorScreen(BaseScreen parent) {
        this.parent = parent;
    }

    public GroupEditorScreen(BaseScreen parent, int groupIndex) {
        this.parent = parent;
        this.groupIndex = groupIndex;
    }

    public void close() {
        // The flag is set before the form is disposed. Dropping form means a later init builds a
        // new one.
        finished = true;
        if (form != null)
            form.dispose();
        form = null;
    }

    public void init() {
        AttributeGroups links = SocioCell.profileStore.getOwnProfile().getLinks();
        // Create mode starts with an empty name; edit mode starts with the group's current name.
        String name = groupIndex < 0 ? "" : links.get(groupIndex).getName();
        form = new ItemForm(groupIndex < 0 ? "new group" : "edit group", Resources.FORM_STYLE);
        nameField = new InputField("name", name, 20, TextField.ANY, Resources.INPUT_STYLE);
        form.addItem(nameField);
        if (groupIndex < 0) {
            // The flag is fixed once the group exists: its entries are stored with or without names.
            namedBox = new SelectableMenu(null, Choice.MULTIPLE, Resources.LIST_STYLE);
            namedBox.addItem(new ChoiceElement("entries have names", null, Choice.MULTIPLE, Resources.CHOICE_STYLE));
            form.addItem(namedBox);
        }
        form.addCommand(SocioCell.okCommand);
        form.addCommand(SocioCell.cancelCommand);
        form.setCommandListener(this);
        finished = false;
        show(form);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == SocioCell.cancelCommand) {
            switchTo(parent);
            return;
        }
        if (command != SocioCell.okCommand)
            return;
        String name = nameField.getText().trim();
        // A name that is empty after trimming does nothing, and the form stays open.
        if (name.length() == 0)
            return;
        PersonProfile profile = SocioCell.profileStore.getOwnProfile();
        AttributeGroups links = profile.getLinks();
        if (groupIndex < 0) {
            // namedBox exists only in create mode, and this branch is the only one that reads it.
            AttributeGroup group = new AttributeGroup(profile, namedBox.isItemMarked(0));
            group.setName(name);
            links.add(group);
            // Group i is shown on profile page i + 1, as the edit branch does. With 2 groups, the
            // new one gets index 2 and size becomes 3, so page 3 shows it.
            switchTo(new ProfileScreen(links.size()));
        } else {
            links.get(groupIndex).setName(name);
            switchTo(new ProfileScreen(groupIndex + 1));
        }
    }
}
