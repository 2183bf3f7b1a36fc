package unnamed;

import lanrafen.app.SocioCell;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class FriendListScreen extends BaseScreen
        implements CommandHandler, PageSwitchListener, CommandListener {
    private static final Byte indexKey = new Byte((byte) 0);

    private PageSwitcher itemList;
    private ItemForm emptyScreen;

    private int selected;
    private boolean ownProfile;
    private FriendGroups profile;
    private BaseScreen parent;

    public FriendListScreen() {
        selected = 0;
        profile = SocioCell.profileStore.getOwnProfile().getFriendGroups();
        ownProfile = true;
    }

    public FriendListScreen(BaseScreen caller, PersonProfile profile) {
        this.profile = profile.getFriendGroups();
        this.parent = caller;
        ownProfile = this.profile.getOwner().equals(
                SocioCell.profileStore.getOwnProfile());
    }

    public FriendListScreen(int selected) {
        this();
        this.selected = selected;
    }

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
        String title = profile.getOwner().getName();

        if (profile.getGroupCount() == 0) {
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

        String[] titles = new String[profile.getGroupCount()];
        for (int i = 0; i < titles.length; i++)
            titles[i] = profile.getGroup(i).getTitle();
        itemList = new PageSwitcher(title, titles, null, Resources.formStyle);
        itemList.setSwitchListener(this);
        itemList.addCommand(SocioCell.mapCommand);
        if (ownProfile) {
            itemList.addCommand(SocioCell.inviteCommand);
            itemList.addCommand(SocioCell.editCommand);
            itemList.addCommandPair(SocioCell.takeLeftCommand, SocioCell.editCommand);
            itemList.addCommandPair(SocioCell.removeCommand2, SocioCell.editCommand);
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

    public void refreshItems() {
        itemList.resetPage(selected);
        FriendGroup feed = profile.getGroup(selected);
        for (int i = 0; i < feed.getEntryCount(); i++) {
            Item item = ImageCache2.instance.createItem(feed.getEntry(i));
            item.setProperty(indexKey, new Integer(i));
            if (ownProfile) {
                item.addCommand(SocioCell.removeCommand3);
                item.addCommand(SocioCell.takeDownCommand);
            }
            item.setCommandHandler(this);
            itemList.insert(selected, item);
        }
    }

    public void apply(int pageIndex, int selected) {
        this.selected = selected;
        refreshItems();
    }

    public boolean accepts(int pageIndex, int selected) {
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
            switchTo(new FeedScreen(parent, profile.getOwner()));
        } else if (command == SocioCell.profileCommand) {
            switchTo(new ItemListScreen(parent, profile.getOwner()));
        } else if (command == SocioCell.refreshCommand) {
            refresh();
        } else if (command == SocioCell.takeLeftCommand) {
            selected = SocioCell.profileStore
                .getOwnProfile().getFriendGroups().moveUp(selected);
            switchTo(new FriendListScreen(selected));
        } else if (command == SocioCell.removeCommand2) {
            SocioCell.profileStore.getOwnProfile()
                    .getFriendGroups().remove(selected);
            if (selected == profile.getGroupCount())
                selected--;
            if (selected < 0)
                switchTo(new HomeMenu());
            else
                switchTo(new FriendListScreen(selected));
        } else if (command == SocioCell.commonFriendsCommand) {
            switchTo(new CommonFriendsScreen(this, profile.getOwner()));
        } else if (command == SocioCell.inviteCommand) {
            switchTo(new InviteScreen(this));
        } else if (command == SocioCell.mapCommand
                && profile.getGroup(selected).getEntryCount() > 0) {
            PeopleScreen peopleMap = new PeopleScreen(this);
            Vector times = new Vector();
            for (int i = 0; i < profile.getGroup(selected).getEntryCount(); i++)
                times.addElement(
                    new Long(profile.getGroup(selected).getEntry(i).getProfileId()));
            new LocationQuery(peopleMap, times).reschedule();
            switchTo(peopleMap);
        }
    }

    public void onCommand(Command command, Item sourceItem) {
        if (command == SocioCell.removeCommand3) {
            int index = ((Integer) sourceItem.
                    getProperty(indexKey)).intValue();
            profile.getGroup(selected).removeEntry(index);
            if (profile.getGroup(selected).getEntryCount() == 0) {
                profile.remove(selected);
                if (selected > 0)
                    selected--;
                refresh();
            } else {
                refreshItems();
            }
        } else if (command == SocioCell.enterCommand) {
            int index = ((Integer) sourceItem.
                getProperty(indexKey)).intValue();
            long friendId = profile.getGroup(selected).getEntry(index).getProfileId();
            PersonProfile friend = SocioCell.dataStore.loadProfile(friendId);
            switchTo(new ItemListScreen(this, friend));
        } else if (command == SocioCell.downloadCommand) {
            int index = ((Integer) sourceItem.
                    getProperty(indexKey)).intValue();
            long photoId = profile.getGroup(selected).getEntry(index).getProfileId();
            long feedId = profile.getOwner().getId();
            new ProfileRequest(this, photoId,
                    (IconLabel) sourceItem, feedId).reschedule();
        } else if (command == SocioCell.takeDownCommand
                && itemList.getItemCount(selected) > 2) {
            int index = ((Integer) sourceItem.
                getProperty(indexKey)).intValue();
            int newIndex = profile.getGroup(selected).moveEntryDown(index);
            refreshItems();
            itemList.selectItem(newIndex);
        }
    }
}
