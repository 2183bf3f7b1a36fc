/*
 * Shows a profile's friend groups on a PageSwitcher, one page per group, or a plain form with a
 * fixed message when there are no groups. The selected field is the current page index.
 * refreshItems rebuilds that page from its group and tags each item with its entry index, which
 * onCommand reads back to find the entry an item command acts on. Commands that change the groups,
 * and invite, are offered only for the device's own profile. After a structural change the screen
 * is rebuilt through refresh or by switching to a fresh FriendListScreen at the new index.
 */
package unnamed;

import lanrafen.app.SocioCell;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class FriendListScreen extends BaseScreen
        implements CommandHandler, PageSwitchListener, CommandListener {
    /**
     * Property key under which each page item stores its entry's index in the group.
     */
    private static final Byte indexKey = new Byte((byte) 0);

    private PageSwitcher itemList;
    private ItemForm emptyScreen;

    private int selected;
    /**
     * True when the shown groups belong to the own profile; it decides whether any command that
     * changes them is offered.
     */
    private boolean ownProfile;
    private FriendGroups groups;
    /**
     * Screen that back returns to; null for the constructors without a caller, which offer home
     * instead of back.
     */
    private BaseScreen parent;

    public FriendListScreen() {
        selected = 0;
        groups = SocioCell.profileStore.getOwnProfile().getFriendGroups();
        ownProfile = true;
    }

    /**
     * Starts on page 0, the field's default, and compares the group owner with the own profile to
     * decide whether editing is allowed.
     */
    public FriendListScreen(BaseScreen caller, PersonProfile profile) {
        this.groups = profile.getFriendGroups();
        this.parent = caller;
        ownProfile = this.groups.getOwner().equals(
                SocioCell.profileStore.getOwnProfile());
    }

    public FriendListScreen(int selected) {
        this();
        this.selected = selected;
    }

    /**
     * Disposes whichever widget init created; finished makes accepts refuse later page switches.
     */
    public void close() {
        try {
            finished = true;
            if (itemList != null)
                itemList.dispose();
            else
                emptyScreen.dispose();
            itemList = null;
            emptyScreen = null;
        } catch (Exception e) { }
    }

    public void init() {
        emptyScreen = null;
        String title = groups.getOwner().getName();

        // With no groups there are no pages, so a single form offers only profile, feeds, back or
        // home and, for the own profile, invite.
        if (groups.getGroupCount() == 0) {
            emptyScreen = new ItemForm(title, Resources.formStyle);
            emptyScreen.addTextItem("this user has no friends.", Resources.textStyle);
            emptyScreen.addCommand(SocioCell.profileCommand);
            emptyScreen.addCommand(SocioCell.feedsCommand);
            if (parent != null)
                emptyScreen.addCommand(SocioCell.backCommand);
            else
                emptyScreen.addCommand(SocioCell.homeCommand);
            if (ownProfile)
                emptyScreen.addCommand(SocioCell.inviteCommand);
            emptyScreen.setCommandListener(this);
            show(emptyScreen);
            finished = false;
            return;
        }

        String[] titles = new String[groups.getGroupCount()];
        for (int i = 0; i < titles.length; i++)
            titles[i] = groups.getGroup(i).getTitle();
        itemList = new PageSwitcher(title, titles, null, Resources.formStyle);
        itemList.setSwitchListener(this);
        itemList.addCommand(SocioCell.mapCommand);
        if (ownProfile) {
            itemList.addCommand(SocioCell.inviteCommand);
            itemList.addCommand(SocioCell.editCommand);
            itemList.addCommandPair(SocioCell.takeLeftCommand, SocioCell.editCommand);
            itemList.addCommandPair(SocioCell.removePageCommand, SocioCell.editCommand);
        } else {
            itemList.addCommand(SocioCell.profileCommand);
            itemList.addCommand(SocioCell.feedsCommand);
            itemList.addCommand(SocioCell.commonFriendsCommand);
        }
        itemList.addCommand(SocioCell.refreshCommand);
        if (parent != null)
            itemList.addCommand(SocioCell.backCommand);
        else
            itemList.addCommand(SocioCell.homeCommand);
        itemList.setCommandListener(this);
        show(itemList);
        finished = false;
        if (selected == 0)
            refreshItems();
        else
            itemList.selectPage(selected);
    }

    /**
     * Clears the current page and adds one item per entry in group order. For example, a group of
     * three entries yields items tagged 0, 1 and 2, so stored indices match the group again after
     * every change.
     */
    public void refreshItems() {
        itemList.resetPage(selected);
        FriendGroup group = groups.getGroup(selected);
        for (int i = 0; i < group.getEntryCount(); i++) {
            Item item = ItemFactory.instance.createItem(group.getEntry(i));
            item.setProperty(indexKey, new Integer(i));
            if (ownProfile) {
                item.addCommand(SocioCell.removeFriendCommand);
                item.addCommand(SocioCell.takeDownCommand);
            }
            item.setCommandHandler(this);
            itemList.insert(selected, item);
        }
    }

    /**
     * Switch listener callback: the new page becomes current and is filled from its group.
     */
    public void apply(int from, int selected) {
        this.selected = selected;
        refreshItems();
    }

    public boolean accepts(int from, int to) {
        // Once finished is set, for example by close, page switches are refused.
        return finished
                ? false
                : true;
    }

    public void commandAction(Command command, Displayable source) {
        if (command == SocioCell.backCommand) {
            switchTo(parent);
        } else if (command == SocioCell.homeCommand) {
            switchTo(new HomeMenu());
        } else if (command == SocioCell.feedsCommand) {
            switchTo(new FeedScreen(parent, groups.getOwner()));
        } else if (command == SocioCell.profileCommand) {
            switchTo(new ItemListScreen(parent, groups.getOwner()));
        } else if (command == SocioCell.refreshCommand) {
            refresh();
        } else if (command == SocioCell.takeLeftCommand) {
            // moveUp returns the page's new index, and a fresh screen is opened there so the page
            // titles follow the new order.
            selected = SocioCell.profileStore
                .getOwnProfile().getFriendGroups().moveUp(selected);
            switchTo(new FriendListScreen(selected));
        } else if (command == SocioCell.removePageCommand) {
            SocioCell.profileStore.getOwnProfile()
                    .getFriendGroups().remove(selected);
            // Removing the last page leaves selected one past the end, so it steps back. For
            // example, with three groups and page 2 removed, the count is 2 and page 1 is opened.
            if (selected == groups.getGroupCount())
                selected--;
            // Removing the only group leaves -1, and with no page to show the home menu opens.
            if (selected < 0)
                switchTo(new HomeMenu());
            else
                switchTo(new FriendListScreen(selected));
        } else if (command == SocioCell.commonFriendsCommand) {
            switchTo(new CommonFriendsScreen(this, groups.getOwner()));
        } else if (command == SocioCell.inviteCommand) {
            switchTo(new InviteScreen(this));
        } else if (command == SocioCell.mapCommand
                && groups.getGroup(selected).getEntryCount() > 0) {
            // Map is offered only for non-empty groups; the profile ids of the page's entries are
            // passed to a LocationQuery that works on the people map.
            PeopleScreen peopleMap = new PeopleScreen(this);
            Vector ids = new Vector();
            for (int i = 0; i < groups.getGroup(selected).getEntryCount(); i++)
                ids.addElement(
                    new Long(groups.getGroup(selected).getEntry(i).getProfileId()));
            new LocationQuery(peopleMap, ids).reschedule();
            switchTo(peopleMap);
        }
    }

    public void onCommand(Command command, Item sourceItem) {
        if (command == SocioCell.removeFriendCommand) {
            // The index tagged by refreshItems picks the entry to remove.
            int index = ((Integer) sourceItem.
                    getProperty(indexKey)).intValue();
            groups.getGroup(selected).removeEntry(index);
            // An emptied group is dropped along with its page, and the view moves one page left
            // unless it is already on the first; then the whole screen is rebuilt. Otherwise only
            // this page is refilled.
            if (groups.getGroup(selected).getEntryCount() == 0) {
                groups.remove(selected);
                if (selected > 0)
                    selected--;
                refresh();
            } else {
                refreshItems();
            }
        } else if (command == SocioCell.enterCommand) {
            int index = ((Integer) sourceItem.
                getProperty(indexKey)).intValue();
            long friendId = groups.getGroup(selected).getEntry(index).getProfileId();
            PersonProfile friend = SocioCell.dataStore.loadProfile(friendId);
            switchTo(new ItemListScreen(this, friend));
        } else if (command == SocioCell.downloadCommand) {
            int index = ((Integer) sourceItem.
                    getProperty(indexKey)).intValue();
            long friendId = groups.getGroup(selected).getEntry(index).getProfileId();
            long ownerId = groups.getOwner().getId();
            // The source item is cast to IconLabel, so download must come from such an item; the
            // request gets the friend's id and the owner's id.
            new ProfileRequest(this, friendId,
                    (IconLabel) sourceItem, ownerId).reschedule();
        } else if (command == SocioCell.takeDownCommand
                && itemList.getItemCount(selected) > 2) {
            // Moving an entry down is done only when the page holds more than two items; the
            // refilled page then reselects the entry at the index moveEntryDown returns.
            int index = ((Integer) sourceItem.
                getProperty(indexKey)).intValue();
            int newIndex = groups.getGroup(selected).moveEntryDown(index);
            refreshItems();
            itemList.selectItem(newIndex);
        }
    }
}
