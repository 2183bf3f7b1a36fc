package unnamed;

import lanrafen.app.SocioCell;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Page 0 shows the account id, name, more and avatar. Page n shows the settings of link group n -
 * 1. entryIndex always holds the current page.
 */
public class ProfileScreen extends BaseScreen implements CommandHandler, ChangeListener, IntPairHandler, CommandListener {

  private static final Object KEY_PROFILE = new Byte((byte) 0);
  private PageSwitcher form;
  private int entryIndex;
  private int savedEntryCount;
  private AttributeGroup feed;
  private ButtonItem profileUrlField;
  private FormItem nameField;
  private FormItem moreField;
  private Item avatarImage;
  
  public ProfileScreen (int index) {
    entryIndex = index;
  }

  public ProfileScreen () {
  }

  /**
   * Saves the focused index before disposing the form, so that a later init can restore it.
   */
  public void run () {
    try {
      savedEntryCount = ImageUtil.getIndex(form);
      finished = true;
      form.dispose();
      form = null;
      profileUrlField = null;
      nameField = null;
      moreField = null;
      avatarImage = null;
    }
    catch (Exception ignore) { }
  }
    
  public void init() {
    Account account = SocioCell.profileStore.getAccount();
    PersonProfile profile = SocioCell.profileStore.getOwnProfile();

    String profileUrl = account.getUserName();
    profileUrlField = new ButtonItem(null, "social.example/profile/user/" + profileUrl + "", Resources.BUTTON_STYLE);
    nameField = new InputField("name", profile.getName(), 10, 0, Resources.INPUT_STYLE);
    moreField = new InputField("more", profile.getEmail(), 255, 0, Resources.INPUT_STYLE);

    nameField.setChangeListener(this);
    moreField.setChangeListener(this);

    if (profile.getPicture() != null) {
      ImageLoader2 loader = new ImageLoader2(this, profile.getPicture(), 0L);
      avatarImage = loader.getLabel();
      loader.start();
    }

    // There is one page per link group, plus "id" first. The images array stays all null.
    String[] labels = new String[profile.getLinks().size() + 1];
    labels[0] = "id";
    for (int i = 1; i < labels.length; i++) {
      labels[i] = profile.getLinks().get(i - 1).getName();
    }
    Image[] images = new Image[labels.length];
    form = new PageSwitcher("edit profile", labels, images, Resources.FORM_STYLE);

    form.setCommandListener(this);
    form.setSwitchListener(this);

    form.addCommand(SocioCell.homeCommand);
    form.addCommand(SocioCell.groupCommand);
    form.addCommand(SocioCell.takePhotoCommand);
    form.addCommandPair(SocioCell.newGroupCommand, SocioCell.groupCommand);
    form.addCommandPair(SocioCell.takeLeftCommand, SocioCell.groupCommand);
    form.addCommandPair(SocioCell.editCommand, SocioCell.groupCommand);
    form.addCommandPair(SocioCell.removeCommand2, SocioCell.groupCommand);
    form.setChangeListener(this);
    this.show(form);

    finished = false;

    // Page 0 is filled here when the screen opens on it; apply fills any page found empty.
    if (entryIndex > 0) {
      form.selectPage(entryIndex);
    }
    else {
      rebuildEntries();
    }

    // getIndex returns -1 when nothing has focus, and that value, like 0, is not restored.
    if (entryIndex > 0 && savedEntryCount > 0) {
        form.setPageIndex(savedEntryCount);
    }
  }

  public void commandAction (Command command, Displayable displayable) {
    if (command == SocioCell.homeCommand) {
      start2(new HomeMenu());
    }
    else if (command == SocioCell.newGroupCommand) {
      start2(new GroupEditorScreen(this));
    }
    else if (command == SocioCell.takeLeftCommand && entryIndex > 0) {
      // Pages are link indices plus one, so the returned index is shifted back to a page number.
      int newIndex = SocioCell.profileStore.getOwnProfile().getLinks().moveUp(entryIndex-1);
      start2(new ProfileScreen(newIndex+1));
    }
    else if (command == SocioCell.removeCommand2 && entryIndex > 0) {
      SocioCell.profileStore.getOwnProfile().getLinks().removeAt(entryIndex-1);
      // After a delete, the previous page is shown, which is page 0 when the first group is
      // removed.
      start2(new ProfileScreen(entryIndex-1));
    }
    else if (command == SocioCell.editCommand && entryIndex > 0) {
      start2(new GroupEditorScreen(this, entryIndex - 1));
    }
    else if (command == SocioCell.takePhotoCommand) {
      // Set before leaving, so accepts and onItemChanged ignore events from here on.
      finished = true;
      start2(new PostScreen(this));
    }
  }

  public void onCommand (Command command, Item item) {

    // More than 2 items means at least two settings besides the create field.
    if (command == SocioCell.takeDownCommand && form.getItemCount(entryIndex) > 2) {

      int index = (Integer) item.getProperty(KEY_PROFILE);
      int newIndex = feed.cycleItem(index);
      rebuildEntries();
      form.setPageIndex(newIndex);
    }
    else if (command == SocioCell.removeCommand) {
      int index = (Integer) item.getProperty(KEY_PROFILE);
      feed.removeItem(index);
      rebuildEntries();
      // Focus moves to the preceding field, which is -1 when the first one is removed.
      form.setPageIndex(index - 1);
    }
    else if (command == SocioCell.addItemCommand) {
      // With the feed enabled, the input becomes the setting name and the value stays empty.
      // Otherwise the input becomes the value. The two branches then focus different rows.
      FormItem formItem = (FormItem) item;
      Attribute setting = new Attribute(feed);
      if (feed.hasNames()) {
          setting.setName(formItem.getText());
          setting.setValue("");
      }
      else {
          setting.setValue(formItem.getText());
      }
      feed.addItem(setting);
      rebuildEntries();

      if (feed.hasNames()) {
        form.setPageIndex(feed.getItemCount() - 1);
      }
      else {
        form.setPageIndex(feed.getItemCount());
      }
    }
  }

  /**
   * Called on a page switch. feed is null on page 0. A page, page 0 too, is built only while it
   * has no items.
   */
  public void apply(int index, int page) {
    entryIndex = page;
    if (entryIndex == 0) {
        feed = null;
    }
    else {
        feed = SocioCell.profileStore.getOwnProfile().getLinks().get(entryIndex - 1);
    }

    if (form.getItemCount(entryIndex) == 0) {
        rebuildEntries();
    }
  }

  /**
   * Each setting field carries its index under KEY_PROFILE, so edits map back to the right
   * setting. The "(create)" field has no index, so onItemChanged returns early for it.
   */
  public void rebuildEntries () {
    form.resetPage(entryIndex);
    if (entryIndex == 0) {
      form.addItem(profileUrlField);
      form.addItem(nameField);
      form.addItem(moreField);
      if (avatarImage != null) {
        form.addItem(avatarImage);
      }
    }
    else {
      for (int i = 0; i < feed.getItemCount(); i++) {
        Attribute setting = feed.getItem(i);
        FormItem field = new InputField(setting.getName(), setting.getValue(), 255, 0, Resources.INPUT_STYLE);
        field.addCommand(SocioCell.removeCommand);
        field.addCommand(SocioCell.takeDownCommand);
        field.setCommandHandler(this);
        field.setProperty(KEY_PROFILE, new Integer(i));
        form.insert(entryIndex, field);
      }
      FormItem field = new InputField("(create)", "", 255, 0, Resources.INPUT_STYLE);
      field.setDefaultCommand(SocioCell.addItemCommand);
      field.setCommandHandler(this);
      form.insert(entryIndex, field);
    }
  }

    public boolean accepts(int index, int page) {
        if (finished) return false;
        
        return true;
    }

    /**
     * Edits are written straight into the profile. The setting index is read against the group of
     * the current page.
     */
    public void onItemChanged (Item item) {
        if (finished) return;
        
      if (item == nameField) {
        SocioCell.profileStore.getOwnProfile().setName(nameField.getText());
      }
      if (item == moreField) {
        SocioCell.profileStore.getOwnProfile().setEmail(moreField.getText());
      }
      Integer integer = (Integer) item.getProperty(KEY_PROFILE);
      if (integer == null) return;
      SocioCell.profileStore.getOwnProfile().getLinks().get(entryIndex - 1).getItem(integer.intValue()).setValue(((FormItem) item).getText());
    }
}
