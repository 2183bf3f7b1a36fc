/*
 * Builds a form that shows the attribute being copied and a pop-up list of the own profile's link
 * groups, followed by a "(create new)" choice. onItemChanged shows the new-group name field only
 * while that last choice is selected, and creatingNew records whether the field is on the form. On
 * OK the value is copied into the chosen group or into a new group added to the own links; OK and
 * cancel both return to the screen given at construction.
 */
package unnamed;

import lanrafen.app.SocioCell;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * Copies an entry of another person's link group into a link group of the own profile, or into a
 * new group ("(create new)", the last choice, named like the source group).
 */
public class CopyAttributeDialog extends BaseScreen implements ChangeListener, CommandListener {
    private BaseScreen back;
    private Attribute source;
    private ItemForm form;
    private SelectableMenu groupList;
    private FormItem newGroupField;
    private boolean creatingNew;

    public CopyAttributeDialog(BaseScreen back, Attribute source) {
        this.back = back;
        this.source = source;
    }

    public void close() {
        finished = true;
        if (form != null)
            form.dispose();
        form = null;
        // Resetting the flag makes init's first onItemChanged add the field again to the new form.
        creatingNew = false;
    }

    public void init() {
        form = new ItemForm("copy", Resources.FORM_STYLE);
        groupList = new SelectableMenu("to group", Choice.POPUP, Resources.LIST_STYLE);
        // The name field starts with the source group's name and takes at most 20 characters.
        newGroupField = new InputField("new group", source.getOwner().getName(), 20, TextField.ANY, Resources.INPUT_STYLE);
        AttributeGroups links = SocioCell.profileStore.getOwnProfile().getLinks();
        for (int i = 0; i < links.size(); i++)
            groupList.addItem(new ChoiceElement(links.get(i).getName(), null, Choice.POPUP, Resources.CHOICE_STYLE));
        // The extra choice is always last, so index size() - 1 means a new group. With no groups
        // it sits at index 0 and is selected at once.
        groupList.addItem(new ChoiceElement("(create new)", null, Choice.POPUP, Resources.CHOICE_STYLE));
        groupList.setSelected(0, true);
        form.addTextItem(source.getName() == null ? source.getValue()
                         : source.getName() + ": " + source.getValue(), Styles.infoStyle);
        form.addItem(groupList);
        form.addCommand(SocioCell.okCommand);
        form.addCommand(SocioCell.cancelCommand);
        form.setChangeListener(this);
        form.setCommandListener(this);
        // Runs once at setup, so the name field is already shown when the first choice is "(create
        // new)".
        onItemChanged(groupList);
        finished = false;
        show(form);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == SocioCell.okCommand) {
            PersonProfile profile = SocioCell.profileStore.getOwnProfile();
            AttributeGroups links = profile.getLinks();
            AttributeGroup group;
            if (groupList.getSelectedIndex() == groupList.size() - 1) {
                // The new group takes the source group's hasNames setting, is named from the
                // field, and is appended to the own links.
                group = new AttributeGroup(profile, source.getOwner().hasNames());
                group.setName(newGroupField.getText());
                links.add(group);
            } else {
                group = links.get(groupList.getSelectedIndex());
            }
            Attribute copy = new Attribute(group);
            // In a group with names, an unnamed source attribute takes its group's name instead.
            if (group.hasNames())
                copy.setName(source.getName() != null ? source.getName() : source.getOwner().getName());
            copy.setValue(source.getValue());
            group.addItem(copy);
        }
        // Any other command is ignored and the dialog stays open.
        if (command == SocioCell.okCommand || command == SocioCell.cancelCommand)
            switchTo(back);
    }

    public void onItemChanged(Item item) {
        boolean last = groupList.getSelectedIndex() == groupList.size() - 1;
        // The field is added or removed only when the choice moves onto or off the last entry, so
        // repeated changes within one state do nothing. The field is always the last item on the
        // form, so removing at size() - 1 removes it.
        if (last && !creatingNew)
            form.addItem(newGroupField);
        else if (!last && creatingNew)
            form.removeItem(form.size() - 1);
        creatingNew = last;
    }
}
