/*
 * Shows a form that files a person into one of the own profile's friend groups, or into a new
 * group created on the spot. init builds the widgets and fills the group popup from the own
 * FriendGroups in order, then appends a final "(create new)" entry. onItemChanged shows or hides
 * the new-group input as the selection moves to or from that last entry. On OK, commandAction
 * creates or looks up the group, adds a ProfileEntry for the person, and returns to the parent
 * screen; cancel returns without changes.
 */
package unnamed;

import lanrafen.app.SocioCell;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public class AddFriendForm extends BaseScreen implements ChangeListener, CommandListener {
   private ItemForm form;
   private ButtonItem personField;
   private SelectableMenu groupChoice;
   /**
    * Created in init but put on the form only while "(create new)" is selected, and then always as
    * the form's last item.
    */
   private FormItem newGroupField;
   private long personId;
   private String personName;
   private BaseScreen parentScreen;
   /**
    * True while newGroupField is on the form; onItemChanged checks it so the field is neither
    * added twice nor a wrong item removed.
    */
   private boolean newGroupAdded;

   /**
    * Only stores the target person and return screen; every widget is built later by init.
    */
   public AddFriendForm(BaseScreen parent, String personName, long personId) {
      this.parentScreen = parent;
      this.personId = personId;
      this.personName = personName;
   }

   /**
    * Rebuilds every widget on each call, so the screen can be shown again after close has dropped
    * them.
    */
   public void init() {
      this.finished = false;
      this.newGroupAdded = false;
      this.form = new ItemForm("add friend", Resources.formStyle);
      this.personField = new ButtonItem("person", "", Resources.personStyle);
      this.groupChoice = new SelectableMenu("group", Choice.POPUP, Resources.groupStyle);
      this.newGroupField = new InputField("new group", "", 255, TextField.ANY, Resources.inputStyle);
      this.form.addItem(this.personField);
      this.form.addItem(this.groupChoice);
      this.form.addCommand(SocioCell.okCommand);
      this.form.addCommand(SocioCell.cancelCommand);
      this.form.setCommandListener(this);
      this.form.setChangeListener(this);
      this.personField.setText(this.personName);
      this.groupChoice.clear();
      FriendGroups groups = SocioCell.profileStore.getOwnProfile().getFriendGroups();

      // Popup positions equal group indices: with groups "work" and "home", index 0 is work, 1 is
      // home and 2 is "(create new)", which commandAction maps back through groups.getGroup.
      for(int i = 0; i < groups.getGroupCount(); ++i) {
         FriendGroup group = groups.getGroup(i);
         ChoiceElement choice = new ChoiceElement(group.getTitle(), null, Choice.POPUP, Resources.choiceStyle);
         this.groupChoice.addItem(choice);
      }

      ChoiceElement createNew = new ChoiceElement("(create new)", null, Choice.POPUP, Resources.choiceStyle);
      // "(create new)" is always the last choice; commandAction and onItemChanged test for
      // the last index.
      this.groupChoice.addItem(createNew);
      // Preselects the first group, or "(create new)" when the profile has no groups.
      this.groupChoice.setSelected(0, true);
      this.newGroupField.setHint("friends");
      // only "(create new)" present: ask for the new group name right away
      if (this.groupChoice.size() == 1) {
         this.form.addItem(this.newGroupField);
         this.newGroupAdded = true;
      }

      BaseScreen.show(this.form);
   }

   /**
    * Exceptions from dispose are ignored; the fields are nulled only if dispose returns.
    */
   public void close() {
      try {
         this.finished = true;
         this.form.dispose();
         this.form = null;
         this.personField = null;
         this.groupChoice = null;
         this.newGroupField = null;
      } catch (Exception ex) {
      }

   }

   public void commandAction(Command c, Displayable s) {
      if (c == SocioCell.cancelCommand) {
         switchTo(this.parentScreen);
      } else if (c == SocioCell.okCommand) {
         int groupIndex = this.groupChoice.getSelectedIndex();
         FriendGroups groups = SocioCell.profileStore.getOwnProfile().getFriendGroups();
         FriendGroup group;
         // Last index means create: the group gets the existing groups' owner and the typed title,
         // which may be empty, and is appended before the entry is added to it.
         if (groupIndex == this.groupChoice.size() - 1) {
            group = new FriendGroup(groups.getOwner());
            group.setTitle(this.newGroupField.getText());
            groups.add(group);
         } else {
            group = groups.getGroup(groupIndex);
         }

         group.addEntry(new ProfileEntry(group, this.personName, this.personId));
         switchTo(this.parentScreen);
      }

   }

   /**
    * Runs for any item change on the form and only compares the popup selection with the last
    * index.
    */
   public void onItemChanged(Item item) {
      if (this.groupChoice.getSelectedIndex() == this.groupChoice.size() - 1 && !this.newGroupAdded) {
         this.form.addItem(this.newGroupField);
         this.newGroupAdded = true;
      } else if (this.groupChoice.getSelectedIndex() < this.groupChoice.size() - 1 && this.newGroupAdded) {
         // The input was appended last, so removing the form's final item removes it.
         this.form.removeItem(this.form.size() - 1);
         this.newGroupAdded = false;
      }

   }
}
