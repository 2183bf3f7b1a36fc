/*
 * Shows the settings on three pages (connection, photo, memory) and writes them back to
 * SocioCell.settings on save. init builds each item from the stored settings and places it on its
 * page. onItemChanged adds or removes dependent items when checkboxes or the feed choice change,
 * and records what is shown in autoImportEnabled, newFeedShown and autoStartShown. commandAction
 * either saves and returns, or returns without saving. onCommand handles the clear-memory,
 * source-folder and connect buttons.
 */
package unnamed;

import lanrafen.app.SocioCell;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public class SettingsScreen extends BaseScreen implements CommandHandler, ChangeListener, CommandListener {
	/**
	 * Key under which each feed choice in feedList keeps its journal id as a Long, read back on
	 * save.
	 */
	private static final Object ID_KEY = new Boolean(false);
	/**
	 * The resolution menu lists a leading (default) entry, then each of these followed by the same
	 * size with width and height swapped.
	 */
	public static final String[] RESOLUTIONS = { "1600x1200", "1024x768",
			"640x480", "320x240" };

	private PageSwitcher settingsList;
	private SelectableMenu lowercaseItem;
	/**
	 * Whether the import items (source folder, delete option, feed choice) are on page 1. It
	 * follows the auto-import checkbox only through onItemChanged.
	 */
	private boolean autoImportEnabled;
	private SelectableMenu autoImportItem;
	private SelectableMenu feedList;
	private FormItem newFeedField;
	/**
	 * Whether the new-feed field is on page 1; when present it is that page's last item.
	 */
	private boolean newFeedShown;
	private SelectableMenu deleteAfterImportItem;
	private ButtonItem connectItem;
	private SelectableMenu alwaysConnectedItem;
	private SelectableMenu uploadOnlyItem;
	private SelectableMenu showPhotoItem;
	private SelectableMenu bluetoothServerItem;
	private SelectableMenu autoStartItem;
	/**
	 * Whether autoStartItem is currently on page 0.
	 */
	private boolean autoStartShown;
	private SelectableMenu autoSaveItem;
	private ButtonItem clearMemoryItem;
	private BaseScreen parent;
	private FormItem profilesField;
	private FormItem feedsField;
	private FormItem postsField;
	private FormItem geoIntervalField;
	private SelectableMenu resolutionItem;
	private SelectableMenu encodingItem;
	private ButtonItem sourceFolderItem;

	public SettingsScreen(BaseScreen parent) {
		this.parent = parent;
	}

	/**
	 * Marks the screen finished, disposes the page list and drops the item references; init builds
	 * them again.
	 */
	public void close() {
		this.finished = true;

		if (settingsList != null) {
			settingsList.dispose();
		}
		settingsList = null;
		newFeedField = null;
		lowercaseItem = null;
		alwaysConnectedItem = null;
		clearMemoryItem = null;
		deleteAfterImportItem = null;
		autoImportItem = null;
		sourceFolderItem = null;
		feedList = null;
		feedsField = null;
		profilesField = null;
		postsField = null;
		showPhotoItem = null;
		autoSaveItem = null;
		uploadOnlyItem = null;
	}

	public void init() {
		this.finished = false;
		// Set before onItemChanged runs below, so auto-start is added once, at its place on page 0,
		// also when init runs again (back from the folder browser).
		autoStartShown = SocioCell.settings.isBluetoothServer();
		// The new-feed field starts hidden. The onItemChanged call further down adds it if (create
		// new) ends up selected.
		newFeedShown = false;

		settingsList = new PageSwitcher("settings", new String[] { "conn.", "photo", "mem." }, null,
				Resources.pageStyle);

		lowercaseItem = new SelectableMenu(null, Choice.MULTIPLE, Resources.checkboxStyle);
		lowercaseItem.append("lowercase entered texts.", null,
				Resources.optionStyle);
		lowercaseItem.setSelected(0, SocioCell.settings.isLowercaseInput());

		showPhotoItem = new SelectableMenu(null, Choice.MULTIPLE, Resources.checkboxStyle);
		showPhotoItem.append("show photo near name.", null,
				Resources.optionStyle);
		showPhotoItem.setSelected(0, SocioCell.settings.isShowPhoto());

		bluetoothServerItem = new SelectableMenu(null, Choice.MULTIPLE,
				Resources.checkboxStyle);
		bluetoothServerItem.append("bluetooth Server", null,
				Resources.optionStyle);
		bluetoothServerItem.setSelected(0, SocioCell.settings.isBluetoothServer());

		autoStartItem = new SelectableMenu(null, Choice.MULTIPLE,
				Resources.checkboxStyle);
		autoStartItem.append("auto-start on bluetooth connection. ", null,
				Resources.optionStyle);
		autoStartItem.setSelected(0, SocioCell.settings.isAutoStart());

		this.autoImportEnabled = SocioCell.settings.isAutoImport();
		autoImportItem = new SelectableMenu(null, Choice.MULTIPLE, Resources.checkboxStyle);
		autoImportItem.append(
				"automatically import images from phone memory.", null,
				Resources.optionStyle);
		autoImportItem.setSelected(0, this.autoImportEnabled);

		feedList = new SelectableMenu("feed", Choice.POPUP, Resources.feedChoiceStyle);
		// The default name for a new feed is the own profile's name followed by "'s log".
		newFeedField = new InputField("new feed", new StringBuffer().append(
				SocioCell.profileStore.getOwnProfile().getName()).append(
				"'s log").toString(), 256,
				TextField.ANY, Resources.textFieldStyle);
		// Only the own profile's first journal list fills the feed choice, the same list a new
		// feed is added to on save.
		JournalList journals = SocioCell.profileStore.getOwnProfile().getJournalLists().get(0);
		for (int i = 0; i < journals.getItemCount(); i++) {
			ChoiceElement item = new ChoiceElement(
					journals.getItem(i).getName(), null, Choice.POPUP,
					Resources.optionStyle);

			item.setProperty(ID_KEY,
					new Long(journals.getItem(i).getId()));
			feedList.addItem(item);

			// The stored import feed is preselected only while auto-import is on. Otherwise, or
			// when no id matches, the first entry is selected below.
			if (this.autoImportEnabled
					&& journals.getItem(i).getId() == SocioCell.settings.getImportFeedId()) {
				feedList.setSelected(i, true);
			}
		}
		// (create new) is always the last entry. onItemChanged and save detect it as index size()
		// - 1.
		ChoiceElement item = new ChoiceElement("(create new)", null,
				Choice.POPUP, Resources.optionStyle);
		feedList.addItem(item);
		if (feedList.getSelectedIndex() < 0)
			feedList.setSelected(0, true);

		deleteAfterImportItem = new SelectableMenu(null, Choice.MULTIPLE,
				Resources.checkboxStyle);
		deleteAfterImportItem.append("delete photos after import.",
				null, Resources.optionStyle);
		// With auto-import off, the delete option shows unchecked whatever is stored.
		deleteAfterImportItem.setSelected(0,
				this.autoImportEnabled ? SocioCell.settings.isDeleteAfterImport() : false);

		sourceFolderItem = new ButtonItem("source folder", SocioCell.settings.getStoragePath(),
				Resources.buttonStyle);

		autoSaveItem = new SelectableMenu(null, Choice.MULTIPLE, Resources.checkboxStyle);
		autoSaveItem.append("automatic save from bluetooth connections.",
				null, Resources.optionStyle);
		autoSaveItem.setSelected(0, SocioCell.settings.isAutoSave());

		clearMemoryItem = new ButtonItem(null, "clear memory",
				Resources.buttonStyle);

		profilesField = new FormItem("profiles", new Integer(
				SocioCell.settings.getProfileLimit()).toString(), 5, TextField.NUMERIC, Resources.textFieldStyle);
		feedsField = new FormItem("feeds", new Integer(SocioCell.settings
				.getFeedLimit()).toString(), 5, TextField.NUMERIC, Resources.textFieldStyle);
		postsField = new FormItem("posts", new Integer(SocioCell.settings
				.getPostLimit()).toString(), 5, TextField.NUMERIC, Resources.textFieldStyle);

		connectItem = new ButtonItem(null, "connect", Resources.buttonStyle);

		alwaysConnectedItem = new SelectableMenu(null, Choice.MULTIPLE,
				Resources.checkboxStyle);
		alwaysConnectedItem.append("I'm always connected.", null,
				Resources.optionStyle);
		alwaysConnectedItem.setSelected(0, SocioCell.settings.isAutoConnect());

		uploadOnlyItem = new SelectableMenu(null, Choice.MULTIPLE, Resources.checkboxStyle);
		uploadOnlyItem.append("upload only through bluetooth.", null,
				Resources.optionStyle);
		uploadOnlyItem.setSelected(0, SocioCell.settings.isBluetoothUploadOnly());

		encodingItem = new SelectableMenu("encoding", Choice.POPUP, Resources.choiceStyle);
		String[] encodings = EncodingList.getEncodings();
		for (int i = 0; i < encodings.length; i++) {
			ChoiceElement enc = new ChoiceElement(encodings[i], null, Choice.POPUP,
					Resources.optionStyle);

			encodingItem.addItem(enc);
		}
		// With no encodings there is no entry to select, so the call is skipped.
		if (encodings.length > 0) {
			encodingItem.setSelected(SocioCell.settings.getEncodingIndex(), true);
		}

		resolutionItem = new SelectableMenu("resolution", Choice.POPUP, Resources.choiceStyle);
		item = new ChoiceElement("(default)", null, Choice.POPUP, Resources.optionStyle);
		resolutionItem.addItem(item);
		// Each size adds two entries. So menu index 1 is 1600x1200, 2 is 1200x1600, 3 is 1024x768,
		// 4 is 768x1024, and so on.
		for (int i = 0; i < RESOLUTIONS.length; i++) {
			item = new ChoiceElement(RESOLUTIONS[i], null, Choice.POPUP,
					Resources.optionStyle);
			resolutionItem.addItem(item);

			item = new ChoiceElement(swapResolution(RESOLUTIONS[i]), null,
					Choice.POPUP, Resources.optionStyle);
			resolutionItem.addItem(item);
		}
		// The menu index is the stored index plus one because entry 0 is (default), so a stored -1
		// selects (default).
		resolutionItem.setSelected(SocioCell.settings.getResolutionIndex() + 1, true);

		geoIntervalField = new FormItem("geo-loc. every x sec. (0 disable)",
				new Integer(SocioCell.settings.getGeoInterval()).toString(), 3, TextField.NUMERIC,
				Resources.numberFieldStyle);

		// The three buttons send their enter command to onCommand through this CommandHandler.
		clearMemoryItem.setDefaultCommand(SocioCell.enterCommand);
		clearMemoryItem.setCommandHandler(this);
		sourceFolderItem.setDefaultCommand(SocioCell.enterCommand);
		sourceFolderItem.setCommandHandler(this);
		connectItem.setDefaultCommand(SocioCell.enterCommand);
		connectItem.setCommandHandler(this);

		settingsList.addCommand(SocioCell.saveCommand);
		settingsList.addCommand(SocioCell.cancelCommand);
		settingsList.setChangeListener(this);
		settingsList.setCommandListener(this);
		// insert appends to the page. Page 1 therefore reads: resolution, encoding, auto-import
		// checkbox, then, when import is on, source folder, delete option and feed choice.
		// onItemChanged relies on this order.
		settingsList.insert(1, resolutionItem);
		settingsList.insert(1, encodingItem);
		settingsList.insert(1, autoImportItem);
		if (this.autoImportEnabled) {
			settingsList.insert(1, sourceFolderItem);
			settingsList.insert(1, deleteAfterImportItem);
			settingsList.insert(1, feedList);
			// Run now so that a preselected (create new) shows its field at once, for example when
			// the first list has no journals and (create new) is entry 0.
			onItemChanged(feedList);
		}
		// Page 2 gets the clear-memory button, then each limit field followed by a line with the
		// current count: profiles, feeds, posts.
		settingsList.insert(2, clearMemoryItem);
		settingsList.insert(2, profilesField);
		String profileCount = SocioCell.dataStore.getProfileCount();
		settingsList.insertItem(2, new ButtonItem(null,
				new StringBuffer().append("current: ").append(profileCount)
						.toString()), Resources.infoStyle);
		String feedCount = SocioCell.dataStore.getFeedCount();
		settingsList.insert(2, feedsField);
		settingsList.insertItem(2, new ButtonItem(null,
				new StringBuffer().append("current: ").append(feedCount)
						.toString()), Resources.infoStyle);
		settingsList.insert(2, postsField);
		String postCount = SocioCell.dataStore.getPostCount();
		settingsList.insertItem(2, new ButtonItem(null,
				new StringBuffer().append("current: ").append(postCount)
						.toString()), Resources.infoStyle);
		// Page 0 items in display order; auto-start follows the Bluetooth server box only while
		// that box is on.
		settingsList.insert(0, connectItem);
		settingsList.insert(0, alwaysConnectedItem);
		settingsList.insert(0, uploadOnlyItem);
		settingsList.insert(0, geoIntervalField);
		settingsList.insert(0, lowercaseItem);
		settingsList.insert(0, showPhotoItem);
		settingsList.insert(0, autoSaveItem);
		settingsList.insert(0, bluetoothServerItem);
		if (SocioCell.settings.isBluetoothServer()) {
			settingsList.insert(0, autoStartItem);
			autoStartShown = true;
		}
		this.show(settingsList);
	}

	/**
	 * Handles one change per call, checked in this order: the feed choice moving to or off (create
	 * new), the auto-import box, then the Bluetooth server box. The flags make a call with nothing
	 * new do nothing.
	 */
	public void onItemChanged(Item item) {
		if (this.autoImportEnabled
				&& feedList.getSelectedIndex() == feedList.size() - 1
				&& !newFeedShown) {
			// The new-feed field is appended after the feed choice, as page 1's last item.
			settingsList.insert(1, newFeedField);

			newFeedShown = true;
		} else if (this.autoImportEnabled
				&& feedList.getSelectedIndex() < feedList.size() - 1
				&& newFeedShown) {
			// Removes page 1's last item, which is the new-feed field.
			settingsList.removeItem(1, settingsList.getItemCount(1) - 1);
			newFeedShown = false;
		} else if (autoImportItem.isItemMarked(0) && !this.autoImportEnabled) {
			// Same order as in init, so the import items land after the checkbox.
			settingsList.insert(1, sourceFolderItem);
			settingsList.insert(1, deleteAfterImportItem);
			settingsList.insert(1, feedList);

			this.autoImportEnabled = true;
			// The recursive call lets a selected (create new) add its field. autoImportEnabled is
			// already true, so the first branch can now match.
			onItemChanged(feedList);
		} else if (!autoImportItem.isItemMarked(0) && this.autoImportEnabled) {
			// Removes the import items from page 1, keeping resolution, encoding and the
			// checkbox. The new-feed field goes with them, hence the reset below.
			while (settingsList.getItemCount(1) > 3) {
				// Each removal at index 3 shifts the next item into that slot.
				settingsList.removeItem(1, 3);
			}

			this.autoImportEnabled = false;
			newFeedShown = false;
		} else if (bluetoothServerItem.isItemMarked(0) && !autoStartShown) {
			// Auto-start is offered only while the Bluetooth server box is checked.
			settingsList.insert(0, autoStartItem);

			autoStartShown = true;
		} else if (!bluetoothServerItem.isItemMarked(0) && autoStartShown) {
			settingsList.removeItem(0, autoStartItem);

			autoStartShown = false;
		}
	}

	/**
	 * Cancel returns to the parent without writing anything. Save writes every item back, then
	 * returns.
	 */
	public void commandAction(Command c, Displayable displayable) {
		if (c == SocioCell.cancelCommand) {
			switchTo(parent);
		} else if (c == SocioCell.saveCommand) {
			this.finished = true;

			// Minus one undoes the (default) offset, so (default) stores -1.
			SocioCell.settings.setResolutionIndex(resolutionItem.getSelectedIndex() - 1);
			
			// With no encodings listed the stored index is kept.
			if (this.encodingItem.size() > 0) {
				SocioCell.settings.setEncodingIndex(this.encodingItem.getSelectedIndex());
			}
			SocioCell.settings.setAutoConnect(alwaysConnectedItem.isItemMarked(0));
			SocioCell.settings.setBluetoothUploadOnly(uploadOnlyItem.isItemMarked(0));
			// A numeric field left empty (no integer) keeps its stored value.
			SocioCell.settings.setGeoInterval(parseOr(geoIntervalField, SocioCell.settings.getGeoInterval()));
			SocioCell.settings.setShowPhoto(showPhotoItem.isItemMarked(0));
			SocioCell.settings.setBluetoothServer(bluetoothServerItem.isItemMarked(0));
			// Auto-start is stored as off whenever the Bluetooth server is off, even if its box
			// was left checked.
			SocioCell.settings.setAutoStart(bluetoothServerItem.isItemMarked(0) && autoStartItem.isItemMarked(0));

			SocioCell.settings.setAutoSave(autoSaveItem.isItemMarked(0));
			SocioCell.settings.setAutoImport(autoImportItem.isItemMarked(0));
			SocioCell.settings.setLowercaseInput(lowercaseItem.isItemMarked(0));

			SocioCell.settings.setFeedLimit(parseOr(feedsField, SocioCell.settings.getFeedLimit()));
			SocioCell.settings.setProfileLimit(parseOr(profilesField, SocioCell.settings.getProfileLimit()));
			SocioCell.settings.setPostLimit(parseOr(postsField, SocioCell.settings.getPostLimit()));

			// The delete option and import feed are written only when auto-import is checked.
			if (autoImportItem.isItemMarked(0)) {
				SocioCell.settings.setDeleteAfterImport(deleteAfterImportItem.isItemMarked(0));

				// With (create new) selected, a journal named from the field is added to the first
				// journal list and its id becomes the import feed.
				if (feedList.getSelectedIndex() == feedList.size() - 1) {
					Journal journal = new Journal((byte) 1);
					journal.setName(newFeedField.getText());

					SocioCell.profileStore.getOwnProfile().getJournalLists()
							.get(0).addEntry(journal);

					SocioCell.settings.setImportFeedId(journal.getId());
				} else {
					// Any other entry carries its journal id under ID_KEY.
					Long id = (Long) feedList.getItemAt(
							feedList.getSelectedIndex()).getProperty(ID_KEY);

					SocioCell.settings.setImportFeedId(id.longValue());
				}
			}

			switchTo(parent);
		}
	}

	/**
	 * clear memory resets the data store and saves the own profile back into it. It then rebuilds
	 * page 2 so the count lines show the new numbers.
	 */
	public void onCommand(Command command, Item item) {
		if (item == clearMemoryItem) {
			SocioCell.dataStore.reset();
			SocioCell.dataStore.save(SocioCell.profileStore.getOwnProfile());

			// Page 2 is emptied and refilled in the same order as init. The limit fields are the
			// same objects, so their entered text stays.
			settingsList.resetPage(2);
			settingsList.insert(2, clearMemoryItem);
			settingsList.insert(2, profilesField);
			String profileCount = SocioCell.dataStore.getProfileCount();
			settingsList.insertItem(2, new ButtonItem(null,
					new StringBuffer().append("current: ").append(profileCount)
							.toString()), Resources.infoStyle);
			String feedCount = SocioCell.dataStore.getFeedCount();
			settingsList.insert(2, feedsField);
			settingsList.insertItem(2, new ButtonItem(null,
					new StringBuffer().append("current: ").append(feedCount)
							.toString()), Resources.infoStyle);
			settingsList.insert(2, postsField);
			String postCount = SocioCell.dataStore.getPostCount();
			settingsList.insertItem(2, new ButtonItem(null,
					new StringBuffer().append("current: ").append(postCount)
							.toString()), Resources.infoStyle);
		} else if (item == sourceFolderItem) {
			// Opens a FileBrowser that is given this screen.
			new FileBrowser(this).init();
		} else if (item == connectItem) {
			this.switchTo(new ConnectMenu());
		}
	}

	/**
	 * Shows the chosen path on the source-folder button and displays the settings list again.
	 */
	public void setSourceFolder(String path) {
		sourceFolderItem.setText(path);

		this.show(settingsList);
	}

	/**
	 * The field's integer, or old when it holds none.
	 */
	private static int parseOr(FormItem field, int old) {
		try {
			// parseInt throws NumberFormatException on text such as "" or "12a", and both fall
			// back to old.
			return Integer.parseInt(field.getText());
		} catch (NumberFormatException e) {
			return old;
		}
	}

	/**
	 * Swaps the parts around the first x, so "1024x768" becomes "768x1024". Every entry of
	 * RESOLUTIONS contains an x.
	 */
	private String swapResolution(String resolution) {
		int i = resolution.indexOf("x");
		return new StringBuffer().append(resolution.substring(i + 1)).append(
				"x").append(resolution.substring(0, i)).toString();
	}
}
