package unnamed;

import lanrafen.app.SocioCell;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Profile details paged by link group. Page 0 shows the fixed id items, page n shows the settings
 * of link n-1.
 */
public class ItemListScreen
    extends BaseScreen
    implements CommandHandler, IntPairHandler, CommandListener
{
    /**
     * Data key under which each copy button keeps the index of its setting.
     */
    private static final Integer indexKey = new Integer(0);
    private PageSwitcher list;
    private PersonProfile model;
    private int selected;
    private int savedIndex;
    private BaseScreen parent;
    private Item headerItem;
    
    public ItemListScreen(BaseScreen basescreen, PersonProfile profile) {
        model = profile;
        parent = basescreen;
    }
    
    public ItemListScreen(PersonProfile profile) {
        model = profile;
    }
    
    /**
     * Saves the list position so the next init can restore it. Failures while closing, such as
     * when no list was built, are ignored.
     */
    public void run() {
        try {
            savedIndex = ImageUtil.getIndex(list);
            finished = true;
            list.hideNotify();
            list.dispose();
            list = null;
        } catch (Exception exception) {
        }
    }
    
    public void init() {
        ButtonItem idbutton
            = new ButtonItem("name", model.getName(), Styles.itemStyle);
        ButtonItem linkbutton
            = new ButtonItem("more", model.getEmail(), Styles.itemStyle);
        if (model.getPicture() != null) {
            // The picture loads on its own thread. Its label is added below the fixed items.
            ImageLoader2 imageloader2 = new ImageLoader2(this,
                                                         model.getPicture(), 0L);
            headerItem = imageloader2.getLabel();
            imageloader2.start();
        }
        // One page title per link plus "id" first, e.g. two links give three pages.
        String[] strings = new String[model.getLinks().size() + 1];
        strings[0] = "id";
        for (int i = 1; i < strings.length; i++)
            strings[i] = model.getLinks().get(i - 1).getName();
        // No page has an icon. Every slot stays null.
        Image[] images = new Image[strings.length];
        String string = model.getName();
        list = new PageSwitcher(string, strings, images, Styles.listStyle);
        list.addItem(idbutton);
        list.addItem(linkbutton);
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
        // finished is cleared only after showing. Until then accepts rejects page switches.
        finished = false;
        // Restores the page and position kept from an earlier run of this screen.
        if (selected != 0)
            list.selectPage(selected);
        if (savedIndex > 0)
            list.setPageIndex(savedIndex);
    }
    
    public void commandAction(Command command, Displayable displayable) {
        if (command == SocioCell.homeCommand)
            start2(new HomeMenu());
        else if (command == SocioCell.backCommand)
            start2(parent);
        else if (command == SocioCell.feedsCommand)
            start2(new FeedScreen(this.parent, this.model));
        else if (command == SocioCell.friendsCommand)
            start2(new FriendListScreen(this.parent, this.model));
        else if (command == SocioCell.addFriendCommand)
            start2(new AddFriendForm(this, this.model.getName(),
                                     this.model.getId()));
        else if (command == SocioCell.refreshCommand)
            refresh();
        else if (command == SocioCell.commonFriendsCommand)
            start2((new CommonFriendsScreen
                    (this, this.model)));
        else if (command == SocioCell.mapCommand) {
            // The location query for this profile's id is started before the map screen is shown.
            PeopleScreen peopleScreen = new PeopleScreen(this);
            Vector vector = new Vector();
            vector.addElement(new Long(this.model.getId()));
            new LocationQuery(peopleScreen, vector).reschedule();
            start2(peopleScreen);
        }
    }
    
    /**
     * Page 0 holds fixed items, so only pages above 0 are rebuilt.
     */
    public void apply(int i, int page) {
        selected = page;
        if (selected > 0)
            refreshItems();
    }
    
    public void refreshItems() {
        list.resetPage(selected);
        // Page numbers are one above link indexes.
        AttributeGroup nameditemlist = model.getLinks().get(selected - 1);
        for (int i = 0; i < nameditemlist.getItemCount(); i++) {
            Attribute setting = nameditemlist.getItem(i);
            // Blank values are skipped, but the button keeps the setting's real index i. That way
            // copy still finds the right setting after skipped ones.
            if (setting.getValue().trim().length() != 0) {
                ButtonItem buttonitem
                    = new ButtonItem(setting.getName(), setting.getValue(),
                                     Styles.itemStyle);
                buttonitem.setDefaultCommand(SocioCell.copyCommand);
                buttonitem.setProperty(ItemListScreen.indexKey, new Integer(i));
                buttonitem.setCommandHandler(this);
                list.insert(selected, buttonitem);
            }
        }
    }
    
    public boolean accepts(int i, int j) {
        if (finished)
            return false;
        return true;
    }
    
    public void onCommand(Command command, Item item) {
        if (command == SocioCell.copyCommand) {
            // Reads back the setting index stored when the button was built.
            int i = ((Integer) item.getProperty(ItemListScreen.indexKey))
                        .intValue();
            start2(new CopyAttributeDialog(this, model.getLinks()
                                                     .get(selected - 1)
                                                     .getItem(i)));
        }
    }
}
