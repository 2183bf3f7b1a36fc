/*
 * Shows a profile's journal lists as pages of a PageSwitcher, one page per list. Only the selected
 * page holds items. refreshItems rebuilds it from its JournalList, and apply fills the new page
 * and empties the old one on a switch. Editing commands are added only when the lists belong to
 * the own profile. Each item carries its index in the list under indexKey, and both command
 * handlers map it back to a JournalRef. focusIndex records the focused position so it can be
 * restored after a rebuild.
 */
package unnamed;

import lanrafen.app.SocioCell;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Shows a list of web feeds stored in local persistence.
 *
 * @see Journal
 */
public class FeedScreen extends BaseScreen implements CommandHandler, PageSwitchListener,
        CommandListener {

	/**
	 * Item property key holding the journal reference's index within the current page.
	 */
	private static final Byte indexKey = new Byte((byte) 0);

	private PageSwitcher list;
	/**
	 * selected is the current page index, which is also the index into feedGroup.
	 */
	private int selected;
	private boolean editable;
	private JournalLists feedGroup;
	private BaseScreen parent;
	/**
	 * focusIndex is the item index to refocus after the page is rebuilt.
	 */
	private int focusIndex;
	/**
	 * ownerId stays 0 when built from the own-profile constructors.
	 */
	private long ownerId;

	public FeedScreen() {
		feedGroup = SocioCell.profileStore.getOwnProfile().getJournalLists();

		editable = true;
	}

	public FeedScreen(BaseScreen parent, PersonProfile profile) {
		feedGroup = profile.getJournalLists();
		this.parent = parent;
		this.ownerId = profile.getId();
		// Lists are editable only when their owner equals the own profile.
		editable = feedGroup.getOwner().equals(SocioCell.profileStore.getOwnProfile());
	}

	/**
	 * Used to rebuild the screen at a given page after pages are moved or removed.
	 */
	public FeedScreen(int page) {
		this();
		selected = page;
	}

	public void close() {
		try{
		// finished is set before hiding the list. Any exception from hiding is caught and ignored.
		finished = true;
		
		if (list != null) {
			list.hideNotify();
		}

		list = null;
		}catch(Exception exc){
		}
	}


	public void init() {
		// Titles come from the list names, in feedGroup order.
		String[] titles = new String[feedGroup.size()];

		for (int i = 0; i < titles.length; ++i) {
			titles[i] = feedGroup.get(i).getName();
		}

		String title = feedGroup.getOwner().getName();
		list = new PageSwitcher(title, titles, null, Resources.switcherStyle);
		list.setSwitchListener(this);

		// Profile and friends commands appear only on someone else's feeds.
		if (!editable) {
			list.addCommand(SocioCell.profileCommand);
			list.addCommand(SocioCell.friendsCommand);
		}

		list.addCommand(SocioCell.refreshCommand);

		if (parent != null) {
			list.addCommand(SocioCell.backCommand);
		}
		else {
			list.addCommand(SocioCell.homeCommand);
		}

		if (editable) {
			list.addCommand(SocioCell.subscribeRssCommand);
			list.addCommand(SocioCell.editCommand);
			list.addCommandPair(SocioCell.takeLeftCommand, SocioCell.editCommand);
			list.addCommandPair(SocioCell.removePageCommand, SocioCell.editCommand);
		}


		list.addCommand(SocioCell.allInOneCommand);
		list.setCommandListener(this);
		show(list);
		finished = false;

		// An editable screen with more than one page opens on page 1 rather than page 0.
		if (editable && selected == 0 && feedGroup.size() > 1) {
			selected = 1;
		}

		// Page 0 is filled directly. Any other page is chosen through selectPage.
		if (selected == 0) {
			refreshItems();
		}
		else {
			list.selectPage(selected);
		}
	}

	public void refreshItems() {
		// The page is emptied first so re-adding its items does not duplicate them.
		if (list.getItemCount(selected) > 0) {
			list.resetPage(selected);
		}

		JournalList feeds = feedGroup.get(selected);

		for (int i = 0; i < feeds.getItemCount(); ++i) {
			Item item = ItemFactory.instance.createItem(feeds.getItem(i), editable);
			// The index lets the command handlers find this item's JournalRef.
			item.setProperty(indexKey, new Integer(i));

			if (editable) {
				item.addCommand(SocioCell.removeJournalCommand);
				item.addCommand(SocioCell.takeDownCommand);
			}

			item.setCommandHandler(this);
			list.insert(selected, item);
		}

		// The saved focus is applied only if it is still in range. For example, it is skipped
		// after the last item was removed.
		if (focusIndex < list.getItemCount(selected)) {
			list.selectItem(focusIndex);
		}
	}

	public void apply(int from, int to) {
		selected = to;
		refreshItems();
		// The old page is reset after the new one is filled, so only the visible page keeps items.
		list.resetPage(from);
	}

	public boolean accepts(int from, int to) {
		// Page switches are refused once the screen is closed.
		if (finished) {
			return false;
		}

		return true;
	}


	public void commandAction(Command c, Displayable d) {
		// The focus position is recorded before any command rebuilds the screen.
		focusIndex = ImageUtil.getIndex(list);

		if (c == SocioCell.profileCommand) {
			switchTo(new ItemListScreen(parent, feedGroup.getOwner()));
		}
		else if (c == SocioCell.friendsCommand) {
			switchTo(new FriendListScreen(parent, feedGroup.getOwner()));
		}
		else if (c == SocioCell.backCommand) {
			switchTo(parent);
		}
		else if (c == SocioCell.homeCommand) {
			switchTo(new HomeMenu());
		}
		else if (c == SocioCell.subscribeRssCommand) {
			switchTo(new SubscribeForm(this));
		}
		else if (c == SocioCell.refreshCommand) {
			refresh();
		}
		else if (c == SocioCell.allInOneCommand) {
			switchTo(new ItemDetailScreen(this, feedGroup.get(selected)));
		}
		else if (c == SocioCell.takeLeftCommand && selected > 0) {
			// moveUp returns the page's new index, and the screen is rebuilt showing it.
			selected = SocioCell.profileStore.getOwnProfile().getJournalLists().moveUp(selected);
			switchTo(new FeedScreen(selected));
		}
		else if (c == SocioCell.removePageCommand && selected > 0) {
			SocioCell.profileStore.getOwnProfile().getJournalLists().removeAt(selected);

			// Removing the last page leaves selected equal to size, so it steps back. For example,
			// with 3 pages, removing page 2 leaves size 2 and selected 1.
			if (selected == feedGroup.size()) {
				selected--;
			}

			if (selected < 0) {
				switchTo(new HomeMenu());
			}
			else {
				switchTo(new FeedScreen(selected));
			}
		}
	}


	public void onCommand(Command c, Item item) {
		if (c == SocioCell.enterCommand) {
			focusIndex = ((Integer) item.getProperty(indexKey)).intValue();
			JournalRef ref = feedGroup.get(selected).getItem(focusIndex);
			// The full journal is loaded from the data store by the reference's id.
			Journal journal = SocioCell.dataStore.loadJournal(ref.getId());
			switchTo(new ItemDetailScreen(this, journal, ownerId));
		}
		else if (c == SocioCell.downloadCommand) {
			int index = ((Integer) item.getProperty(indexKey)).intValue();
			JournalRef ref = feedGroup.get(selected).getItem(index);
			// The item is cast to IconLabel, so the download command only works on such items.
			new JournalRequest(this, ref.getId(), (IconLabel) item, ownerId).reschedule();
		}
		else if (c == SocioCell.removeJournalCommand) {
			focusIndex = ((Integer) item.getProperty(indexKey)).intValue();

			feedGroup.get(selected).removeItem(focusIndex);

			// drop a page that became empty, except the first one
			if (selected > 0 && feedGroup.get(selected).getItemCount() == 0) {
				feedGroup.removeAt(selected);
				focusIndex = 0;
				selected--;
				// init rebuilds the switcher, because the page count has changed.
				init();
			}
			else {
				refreshItems();
			}
		}
		else if (c == SocioCell.takeDownCommand) {
			// Items are moved only when the page has more than two of them; otherwise the command
			// does nothing.
			if (list.getItemCount(selected) > 2) {
				focusIndex = ((Integer) item.getProperty(indexKey)).intValue();
			}
			else {
				return;
			}

			// moveItem returns the item's new index, which becomes the focus for the rebuild.
			focusIndex = feedGroup.get(selected).moveItem(focusIndex);
			refreshItems();
		}
	}

	public void onFeedChanged(JournalList feed) {
		// Only a change to the list on the visible page triggers a rebuild.
		if (feedGroup.get(selected) == feed) {
			refreshItems();
		}
	}


}
