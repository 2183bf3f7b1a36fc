/*
 * Edits the own profile in a paged form. Page 0 holds a button showing the account's profile
 * address, the name and more fields, and the avatar. Each further page lists the attributes of one
 * link group plus a field that adds a new attribute. rebuildEntries fills pages, and apply calls
 * it on a page switch when the page is empty. onItemChanged and onCommand write every edit
 * straight into the profile. Screen-level commands reorder, remove or edit groups by opening a new
 * ProfileScreen or an editor screen.
 */
package unnamed;

import lanrafen.app.SocioCell;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Page 0 shows the account id, name, more and avatar. Page n shows the settings of link group
 * n - 1.
 */
public class ProfileScreen extends BaseScreen implements CommandHandler, ChangeListener, PageSwitchListener, CommandListener {

  private static final Object INDEX_KEY = new Byte((byte) 0);
  private PageSwitcher form;
  private int currentPage;
  /**
   * Focused row saved by close; it is kept on this instance, so a later init on the same object
   * refocuses that row on a group page.
   */
  private int savedIndex;
  private AttributeGroup group;
  private ButtonItem profileUrlField;
  private FormItem nameField;
  private FormItem moreField;
  private Item avatarImage;
  
  public ProfileScreen (int page) {
    currentPage = page;
  }

  public ProfileScreen () {
  }

  public void close () {
    try {
      // getIndex yields -1 when nothing is focused, and init's savedIndex > 0 check skips that
      // value.
      savedIndex = ImageUtil.getIndex(form);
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
    profileUrlField = new ButtonItem(null, "social.example/profile/user/" + profileUrl, Resources.BUTTON_STYLE);
    nameField = new InputField("name", profile.getName(), 10, TextField.ANY, Resources.INPUT_STYLE);
    moreField = new InputField("more", profile.getEmail(), 255, TextField.ANY, Resources.INPUT_STYLE);

    nameField.setChangeListener(this);
    moreField.setChangeListener(this);

    if (profile.getPicture() != null) {
      // The avatar label is created now and filled by the started loader.
      LabelImageLoader loader = new LabelImageLoader(this, profile.getPicture(), 0L);
      avatarImage = loader.getLabel();
      loader.start();
    }

    // Tab 0 is the id page; tab i is named after link group i - 1.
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
    form.addCommandPair(SocioCell.removePageCommand, SocioCell.groupCommand);
    form.setChangeListener(this);
    this.show(form);

    finished = false;

    // Page 0 is filled here when the screen opens on it; apply fills any page found empty.
    if (currentPage > 0) {
      form.selectPage(currentPage);
    }
    else {
      rebuildEntries();
    }

    if (currentPage > 0 && savedIndex > 0) {
        form.selectItem(savedIndex);
    }
  }

  public void commandAction (Command command, Displayable displayable) {
    if (command == SocioCell.homeCommand) {
      switchTo(new HomeMenu());
    }
    else if (command == SocioCell.newGroupCommand) {
      switchTo(new GroupEditorScreen(this));
    }
    else if (command == SocioCell.takeLeftCommand && currentPage > 0) {
      // Page numbers are the group index plus one, so the moved group reopens at page newIndex +
      // 1.
      int newIndex = SocioCell.profileStore.getOwnProfile().getLinks().moveUp(currentPage-1);
      switchTo(new ProfileScreen(newIndex+1));
    }
    else if (command == SocioCell.removePageCommand && currentPage > 0) {
      SocioCell.profileStore.getOwnProfile().getLinks().removeAt(currentPage-1);
      // After removal the screen reopens on the page before the removed one.
      switchTo(new ProfileScreen(currentPage-1));
    }
    else if (command == SocioCell.editCommand && currentPage > 0) {
      switchTo(new GroupEditorScreen(this, currentPage - 1));
    }
    else if (command == SocioCell.takePhotoCommand) {
      // Set before switching so that change callbacks and page switches are ignored in the
      // meantime.
      finished = true;
      switchTo(new CameraScreen(this));
    }
  }

  public void onCommand (Command command, Item item) {

    // The page holds the attribute rows plus the create row, so more than 2 items means at least
    // two attributes to reorder.
    if (command == SocioCell.takeDownCommand && form.getItemCount(currentPage) > 2) {

      int index = (Integer) item.getProperty(INDEX_KEY);
      // cycleItem returns the attribute's new index, which is focused after the rebuild.
      int newIndex = group.cycleItem(index);
      rebuildEntries();
      form.selectItem(newIndex);
    }
    else if (command == SocioCell.removeCommand) {
      int index = (Integer) item.getProperty(INDEX_KEY);
      group.removeItem(index);
      rebuildEntries();
      // Focuses the row above the removed one.
      form.selectItem(index - 1);
    }
    else if (command == SocioCell.addItemCommand) {
      // Where the group's attributes have names, the input becomes the attribute's name and the
      // value stays empty. Otherwise the input becomes the value. The two branches then focus different rows.
      FormItem formItem = (FormItem) item;
      Attribute attribute = new Attribute(group);
      if (group.hasNames()) {
          attribute.setName(formItem.getText());
          attribute.setValue("");
      }
      else {
          attribute.setValue(formItem.getText());
      }
      group.addItem(attribute);
      rebuildEntries();

      if (group.hasNames()) {
        // With 3 attributes after adding, a named group focuses row 2, the new attribute, so its
        // value can be filled; other groups focus row 3, the create row, for another entry.
        form.selectItem(group.getItemCount() - 1);
      }
      else {
        form.selectItem(group.getItemCount());
      }
    }
  }

  /**
   * Called on a page switch. group is null on page 0. A page, page 0 too, is built only while it
   * has no items.
   */
  public void apply(int index, int page) {
    currentPage = page;
    if (currentPage == 0) {
        group = null;
    }
    else {
        group = SocioCell.profileStore.getOwnProfile().getLinks().get(currentPage - 1);
    }

    if (form.getItemCount(currentPage) == 0) {
        rebuildEntries();
    }
  }

  /**
   * Each attribute field carries its index under INDEX_KEY, so edits map back to the right
   * attribute. The "(create)" field has no index, so onItemChanged returns early for it.
   */
  public void rebuildEntries () {
    // Clears the current page before refilling it.
    form.resetPage(currentPage);
    if (currentPage == 0) {
      form.addItem(profileUrlField);
      form.addItem(nameField);
      form.addItem(moreField);
      if (avatarImage != null) {
        form.addItem(avatarImage);
      }
    }
    else {
      for (int i = 0; i < group.getItemCount(); i++) {
        Attribute attribute = group.getItem(i);
        // Each attribute's name labels its field, and its value fills it.
        FormItem field = new InputField(attribute.getName(), attribute.getValue(), 255, TextField.ANY, Resources.INPUT_STYLE);
        field.addCommand(SocioCell.removeCommand);
        field.addCommand(SocioCell.takeDownCommand);
        field.setCommandHandler(this);
        field.setProperty(INDEX_KEY, new Integer(i));
        // Rows are inserted in attribute order, with the create row last.
        form.insert(currentPage, field);
      }
      FormItem field = new InputField("(create)", "", 255, TextField.ANY, Resources.INPUT_STYLE);
      // Its default command, addItemCommand, reaches onCommand with this field, whose text becomes
      // the new attribute.
      field.setDefaultCommand(SocioCell.addItemCommand);
      field.setCommandHandler(this);
      form.insert(currentPage, field);
    }
  }

    public boolean accepts(int index, int page) {
        // Page switches are refused once the screen is finished.
        if (finished) return false;
        
        return true;
    }

    /**
     * Edits are written straight into the profile. The attribute index is read against the group of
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
      Integer index = (Integer) item.getProperty(INDEX_KEY);
      // The name and more fields carry no index, so after their update the method returns here.
      if (index == null) return;
      SocioCell.profileStore.getOwnProfile().getLinks().get(currentPage - 1).getItem(index.intValue()).setValue(((FormItem) item).getText());
    }
}
