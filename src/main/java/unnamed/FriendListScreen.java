package unnamed;

import lanrafen.app.SocioCell;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class FriendListScreen extends BaseScreen
        implements CommandHandler, IntPairHandler, CommandListener {
    private static final Byte indexKey = new Byte((byte) 0);

    private PageSwitcher itemList;
    private ItemForm emptyScreen;

    private int selected;
    private boolean ownProfile;
    private PhotoList profile;
    private BaseScreen parent;

    public FriendListScreen() {
        selected = 0;
        profile = SocioCell.profileStore.getOwnProfile().getPhotos();
        ownProfile = true;
    }

    public FriendListScreen(BaseScreen caller, Profile2 profile) {
        this.profile = profile.getPhotos();
        this.parent = caller;
        ownProfile = this.profile.getOwner().equals(
                SocioCell.profileStore.getOwnProfile());
    }

    public FriendListScreen(int selected) {
        this();
        this.selected = selected;
    }

    public void run() {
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

        if (profile.size2() == 0) {
            emptyScreen = new ItemForm(title, Resources.formStyle);
            emptyScreen.addTextItem("this user has no friends.", Resources.textStyle);
            emptyScreen.addCommand(SocioCell.listCommand);
            emptyScreen.addCommand(SocioCell.feedCommand);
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

        String[] titles = new String[profile.size2()];
        for (int i = 0; i < titles.length; i++)
            titles[i] = profile.get(i).getTitle();
        itemList = new PageSwitcher(title, titles, null, Resources.formStyle);
        itemList.setSwitchListener(this);
        itemList.addCommand(SocioCell.mapCommand);
        if (ownProfile) {
            itemList.addCommand(SocioCell.inviteCommand);
            itemList.addCommand(SocioCell.editCommand);
            itemList.bindCommands(SocioCell.moveUpCommand, SocioCell.editCommand);
            itemList.bindCommands(SocioCell.removeListCommand, SocioCell.editCommand);
        } else {
            itemList.addCommand(SocioCell.listCommand);
            itemList.addCommand(SocioCell.feedCommand);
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
        Feed feed = profile.get(selected);
        for (int i = 0; i < feed.getEntryCount(); i++) {
            Item item = ImageCache2.instance.createItem(feed.getEntry(i));
            item.setProperty(indexKey, new Integer(i));
            if (ownProfile) {
                item.addCommand(SocioCell.removeEntryCommand);
                item.addCommand(SocioCell.moveDownCommand);
            }
            item.setListener(this);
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
            start2(parent);
        } else if (command == SocioCell.homeCommand) {
            start2(new HomeMenu());
        } else if (command == SocioCell.feedCommand) {
            start2(new FeedScreen(parent, profile.getOwner()));
        } else if (command == SocioCell.listCommand) {
            start2(new ItemListScreen(parent, profile.getOwner()));
        } else if (command == SocioCell.refreshCommand) {
            refresh();
        } else if (command == SocioCell.moveUpCommand) {
            selected = SocioCell.profileStore
                .getOwnProfile().getPhotos().moveUp(selected);
            start2(new FriendListScreen(selected));
        } else if (command == SocioCell.removeListCommand) {
            SocioCell.profileStore.getOwnProfile()
                    .getPhotos().remove(selected);
            if (selected == profile.size2())
                selected--;
            if (selected < 0)
                start2(new HomeMenu());
            else
                start2(new FriendListScreen(selected));
        } else if (command == SocioCell.commonFriendsCommand) {
            start2(new CommonFriendsScreen(this, profile.getOwner()));
        } else if (command == SocioCell.inviteCommand) {
            start2(new InviteScreen(this));
        } else if (command == SocioCell.mapCommand
                && profile.get(selected).getEntryCount() > 0) {
            PeopleScreen peopleMap = new PeopleScreen(this);
            Vector times = new Vector();
            for (int i = 0; i < profile.get(selected).getEntryCount(); i++)
                times.addElement(
                    new Long(profile.get(selected).getEntry(i).getCreatedAt()));
            new LocationQuery(peopleMap, times).reschedule();
            start2(peopleMap);
        }
    }

    public void onCommand(Command command, Item sourceItem) {
        if (command == SocioCell.removeEntryCommand) {
            int index = ((Integer) sourceItem.
                    getProperty(indexKey)).intValue();
            profile.get(selected).removeEntry(index);
            if (profile.get(selected).getEntryCount() == 0) {
                profile.remove(selected);
                if (selected > 0)
                    selected--;
                init();
            } else {
                refreshItems();
            }
        } else if (command == SocioCell.enterCommand) {
            int index = ((Integer) sourceItem.
                getProperty(indexKey)).intValue();
            long friendId = profile.get(selected).getEntry(index).getCreatedAt();
            Profile2 friend = SocioCell.dataStore.loadProfile(friendId);
            start2(new ItemListScreen(this, friend));
        } else if (command == SocioCell.loadPhotoCommand) {
            int index = ((Integer) sourceItem.
                    getProperty(indexKey)).intValue();
            long photoId = profile.get(selected).getEntry(index).getCreatedAt();
            long feedId = profile.getOwner().getId();
            new LoadResultHandler(this, photoId,
                    (Callback) sourceItem, feedId).reschedule();
        } else if (command == SocioCell.moveDownCommand
                && itemList.getItemCount(selected) > 2) {
            int index = ((Integer) sourceItem.
                getProperty(indexKey)).intValue();
            int newIndex = profile.get(selected).moveEntryDown(index);
            refreshItems();
            itemList.setFocus(newIndex);
        }
    }
}
