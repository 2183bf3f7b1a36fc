/*
 * Shows a form for copying an entry into one of the own profile's feeds. The form holds a title
 * field prefilled from the entry and a popup list of the feeds in the profile's first journal
 * list, followed by a create-new choice. init builds and shows the form, and onItemChanged keeps
 * an extra name field on the form only while the last choice is selected. On OK, commandAction
 * adds a copy of the entry, under the edited title, to the chosen or newly made feed, then returns
 * to the previous screen.
 */
package unnamed;

import lanrafen.app.SocioCell;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * Copies the given entry (a post) into a feed of the profile. The last list choice, "(create
 * new)", stands for a new feed.
 */
public class FeedPickerScreen extends BaseScreen implements ChangeListener, CommandListener {

  /**
   * Key under which each existing feed's choice stores that feed's id as a Long; the create-new
   * choice stores nothing under it.
   */
  private static final Object KEY_FEED = new Byte((byte) 0);
  private ItemForm form;
  private FormItem titleField;
  private SelectableMenu feedList;
  private BaseScreen previousScreen;
  private FormItem newFeedField;
  /**
   * True while newFeedField sits on the form, so the field is added only once and is removed only
   * when it is present.
   */
  private boolean creatingNew;
  private Entry entry;
  private Item selectedItem;

  public FeedPickerScreen (BaseScreen previous, Entry entry) {
      this.previousScreen = previous;
      this.entry = entry;
  }

  public void close() {
    try {
      finished = true;
      form.dispose();
      form = null;
      titleField = null;
      feedList = null;
      newFeedField = null;
      selectedItem = null;
    }
    catch (Exception ignore) { }
  }

  public void init () {
    creatingNew = false;
    form = new ItemForm("copy post", Resources.FORM_STYLE);
    titleField = new InputField("title", entry.getTitle(), 20, TextField.ANY, Resources.INPUT_STYLE);
    feedList = new SelectableMenu("feed", Choice.POPUP, Resources.LIST_STYLE);
    newFeedField = new InputField("new feed", SocioCell.profileStore.getOwnProfile().getName() + "'s log", 20, TextField.ANY, Resources.INPUT_STYLE);

    JournalList list = SocioCell.profileStore.getOwnProfile().getJournalLists().get(0);
    for (int i=0; i<list.getItemCount(); i++) {
        ChoiceElement choice = new ChoiceElement(list.getItem(i).getName(), null, Choice.POPUP, Resources.CHOICE_STYLE);
        choice.setProperty(FeedPickerScreen.KEY_FEED, new Long(list.getItem(i).getId()));
        feedList.addItem(choice);
    }

    ChoiceElement choice = new ChoiceElement("(create new)", null, Choice.POPUP, Resources.CHOICE_STYLE);
    feedList.addItem(choice);

    form.addItem(titleField);
    form.addItem(feedList);

    form.addCommand(SocioCell.okCommand);
    form.addCommand(SocioCell.cancelCommand);
    form.setChangeListener(this);
    form.setCommandListener(this);

    // Restores the last feed index from settings; that index is stored only when an existing feed
    // is picked, never for the create-new choice.
    feedList.setSelected(SocioCell.settings.getFeedIndex(), true);

    // Called directly so that a restored last index already shows the name field when the form
    // opens.
    onItemChanged(feedList);

    finished = false;
    this.show(form);
  }

  public void commandAction (Command command, Displayable displayable) {
    Journal log;
        
    if (command == SocioCell.okCommand) {
        if (feedList.getSelectedIndex() == feedList.size()-1) {
            log = new Journal((byte) 1);
            log.setName(newFeedField.getText());
            SocioCell.profileStore.getOwnProfile().getJournalLists().get(0).addEntry(log);
        }
        else {
            SocioCell.settings.setFeedIndex(feedList.getSelectedIndex());
            // Reads back the id that init stored under KEY_FEED for this choice.
            long feedId = ((Long)feedList.getItemAt(feedList.getSelectedIndex()).getProperty(KEY_FEED)).longValue();
            log = SocioCell.dataStore.loadJournal(feedId);
        }

        log.addEntry(new Entry(entry, titleField.getText()));
        switchTo(previousScreen);
    
    }
    else if (command == SocioCell.cancelCommand) {
        switchTo (previousScreen);
    }
  }

  public void onItemChanged(Item item) {
      if (feedList.getSelectedIndex() == feedList.size()-1 && !creatingNew) {
            form.addItem(newFeedField);
            creatingNew = true;
      }
      else if (feedList.getSelectedIndex() < feedList.size()-1 && creatingNew) {
            // The name field is the last form item, since it is added after the title and the
            // list, so removing the last index takes it off.
            form.removeItem(form.size()-1);
            creatingNew = false;
      }
  }
}
