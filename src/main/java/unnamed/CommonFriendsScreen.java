/*
 * Lists the friends a given profile shares with the local user. init builds the form and adds one
 * item for each entry in the profile's friend groups whose id the local profile store reports as a
 * friend, tagging each item with that id under ID_KEY. onCommand reads the id back, either to
 * start a ProfileRequest or to load the profile from the data store and open an ItemListScreen.
 */
package unnamed;

import lanrafen.app.SocioCell;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class CommonFriendsScreen extends BaseScreen implements CommandHandler,
		CommandListener {
	private final static Byte ID_KEY = new Byte((byte) 0);
	PersonProfile user;
	BaseScreen parent;
	ItemForm list;

	public CommonFriendsScreen(BaseScreen parent, PersonProfile friend) {
		this.parent = parent;
		this.user = friend;
	}

	/**
	 * Disposes the form and drops it, so a later init builds a fresh one.
	 */
	public void close() {
		if (list != null) {
			list.dispose();
		}
		list = null;
	}

	public void init() {
		list = new ItemForm("common friends", Styles.titleStyle);
		list.addCommand(SocioCell.backCommand);
		list.setCommandListener(this);
		show(list);
		// now loop through
		for (int j = 0; j < user.getFriendGroups().getGroupCount(); j++) {
			FriendGroup group = user.getFriendGroups().getGroup(j);
			// check for each profile if he is a common friend
			for (int i = 0; i < group.getEntryCount(); i++) {
				// check if he is a friend
				if (SocioCell.profileStore.hasFriend(group.getEntry(i).getProfileId())) {
					Item item = ItemFactory.instance
							.createItem(group.getEntry(i));
					item.setProperty(ID_KEY, new Long(
							group.getEntry(i).getProfileId()));
					item.setCommandHandler(this);
					list.addItem(item);
				}
			}
		}
		// An entry listed in several groups gets one item per listing. The info line appears only
		// when no entry matched.
		if (list.size() == 0) {
			list.addTextItem("you have no common friends.", Styles.infoStyle);
		}
	}

	public void commandAction(Command c, Displayable d) {
		if (c == SocioCell.backCommand) {
			switchTo(parent);
		}
	}

	public void onCommand(Command cmd, Item selectedItem) {
		if (cmd == SocioCell.downloadCommand) {
			// The casts rely on init having set ID_KEY on every item that uses this handler.
			long id = ((Long) selectedItem.getProperty(ID_KEY)).longValue();
			new ProfileRequest(this, id, (IconLabel) selectedItem)
					.reschedule();
		} else if (cmd == SocioCell.enterCommand) {
			long id = ((Long) selectedItem.getProperty(ID_KEY)).longValue();
			PersonProfile profile = SocioCell.dataStore.loadProfile(id);
			switchTo(new ItemListScreen(this, profile));
		}
	}
}
