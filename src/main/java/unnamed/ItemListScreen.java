/*
 * Shows one PersonProfile in a PageSwitcher and routes its commands to other screens. init builds
 * the switcher and restores the page and item position kept in selected and savedIndex. close
 * records the item position and disposes the switcher, so a later init rebuilds it at the same
 * spot. Page switches come back through accepts and apply, which rebuild the target attribute
 * page. Copy presses on attribute buttons come back through onCommand.
 */
package unnamed;

import lanrafen.app.SocioCell;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Profile details paged by link group. Page 0 shows the fixed id items, page n shows the attributes
 * of link n-1.
 */
public class ItemListScreen
    extends BaseScreen
    implements CommandHandler, PageSwitchListener, CommandListener
{
    /**
     * Data key under which each copy button keeps the index of its attribute.
     */
    private static final Integer indexKey = new Integer(0);
    private PageSwitcher list;
    private PersonProfile model;
    private int selected;
    /**
     * Item position saved by close, and restored by init only when it is above 0.
     */
    private int savedIndex;
    /**
     * Null when the screen is built without a parent, in which case init offers home instead of
     * back.
     */
    private BaseScreen parent;
    private Item headerItem;
    
    public ItemListScreen(BaseScreen parent, PersonProfile profile) {
        model = profile;
        this.parent = parent;
    }
    
    public ItemListScreen(PersonProfile profile) {
        model = profile;
    }
    
    public void close() {
        try {
            // The position is read before dispose so it survives. Any exception during close is
            // swallowed.
            savedIndex = ImageUtil.getIndex(list);
            finished = true;
            list.hideNotify();
            list.dispose();
            list = null;
        } catch (Exception exception) {
        }
    }
    
    public void init() {
        ButtonItem nameButton
            = new ButtonItem("name", model.getName(), Styles.itemStyle);
        ButtonItem moreButton
            = new ButtonItem("more", model.getEmail(), Styles.itemStyle);
        // The header picture is optional. The loader is started only after its label has been
        // taken, and that label is added to the switcher below.
        if (model.getPicture() != null) {
            LabelImageLoader loader = new LabelImageLoader(this,
                                                         model.getPicture(), 0L);
            headerItem = loader.getLabel();
            loader.start();
        }
        // One title per link plus the id page, so 2 links give 3 titles. The images array is left
        // all null.
        String[] titles = new String[model.getLinks().size() + 1];
        titles[0] = "id";
        for (int i = 1; i < titles.length; i++)
            titles[i] = model.getLinks().get(i - 1).getName();
        Image[] images = new Image[titles.length];
        String title = model.getName();
        list = new PageSwitcher(title, titles, images, Styles.listStyle);
        list.addItem(nameButton);
        list.addItem(moreButton);
        if (headerItem != null)
            list.addItem(headerItem);
        list.setCommandListener(this);
        list.setSwitchListener(this);
        if (parent != null)
            list.addCommand(SocioCell.backCommand);
        else
            list.addCommand(SocioCell.homeCommand);
        list.addCommand(SocioCell.feedsCommand);
        list.addCommand(SocioCell.friendsCommand);
        list.addCommand(SocioCell.addFriendCommand);
        list.addCommand(SocioCell.refreshCommand);
        list.addCommand(SocioCell.commonFriendsCommand);
        list.addCommand(SocioCell.mapCommand);
        show(list);
        finished = false;
        // Restored after show. Page 0 and item 0 need no call.
        if (selected != 0)
            list.selectPage(selected);
        if (savedIndex > 0)
            list.selectItem(savedIndex);
    }
    
    public void commandAction(Command command, Displayable displayable) {
        if (command == SocioCell.homeCommand)
            switchTo(new HomeMenu());
        else if (command == SocioCell.backCommand)
            switchTo(parent);
        else if (command == SocioCell.feedsCommand)
            switchTo(new FeedScreen(this.parent, this.model));
        else if (command == SocioCell.friendsCommand)
            switchTo(new FriendListScreen(this.parent, this.model));
        else if (command == SocioCell.addFriendCommand)
            switchTo(new AddFriendForm(this, this.model.getName(),
                                     this.model.getId()));
        else if (command == SocioCell.refreshCommand)
            refresh();
        else if (command == SocioCell.commonFriendsCommand)
            switchTo((new CommonFriendsScreen
                    (this, this.model)));
        else if (command == SocioCell.mapCommand) {
            PeopleScreen peopleScreen = new PeopleScreen(this);
            Vector ids = new Vector();
            ids.addElement(new Long(this.model.getId()));
            // The location query for this single id is scheduled before the switch.
            new LocationQuery(peopleScreen, ids).reschedule();
            switchTo(peopleScreen);
        }
    }
    
    public void apply(int from, int page) {
        // Page 0 is not rebuilt here; only attribute pages are refilled.
        selected = page;
        if (selected > 0)
            refreshItems();
    }
    
    public void refreshItems() {
        // Precondition: selected is above 0, because link selected-1 is read.
        list.resetPage(selected);
        AttributeGroup group = model.getLinks().get(selected - 1);
        for (int i = 0; i < group.getItemCount(); i++) {
            Attribute attribute = group.getItem(i);
            // Blank values are skipped, but the button keeps the attribute's real index i. That way
            // copy still finds the right attribute after skipped ones.
            if (attribute.getValue().trim().length() != 0) {
                ButtonItem button
                    = new ButtonItem(attribute.getName(), attribute.getValue(),
                                     Styles.itemStyle);
                button.setDefaultCommand(SocioCell.copyCommand);
                button.setProperty(ItemListScreen.indexKey, new Integer(i));
                button.setCommandHandler(this);
                list.insert(selected, button);
            }
        }
    }
    
    public boolean accepts(int from, int to) {
        // Refuses page switches once close has set finished.
        if (finished)
            return false;
        return true;
    }
    
    public void onCommand(Command command, Item item) {
        if (command == SocioCell.copyCommand) {
            // Reads back the attribute index stored when the button was built.
            int index = ((Integer) item.getProperty(ItemListScreen.indexKey))
                        .intValue();
            // The group is looked up from selected, the current page, and the attribute from the
            // stored index.
            switchTo(new CopyAttributeDialog(this, model.getLinks()
                                                     .get(selected - 1)
                                                     .getItem(index)));
        }
    }
}
