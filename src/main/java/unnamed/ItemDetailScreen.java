package unnamed;

import lanrafen.app.SocioCell;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Shows one entry at a time from a HistoryNavigator. The date bar and the status text are always
 * the first two form items, and panels for the entry's primary and secondary ids are appended
 * after them on each refresh.
 */
public class ItemDetailScreen extends BaseScreen implements CommandHandler, CommandListener {
	private HistoryNavigator model;
	
	/**
	 * Nonzero only when the screen is built from a Journal; init checks it to decide whether to
	 * add the ad and subscribe commands.
	 */
	public long journalId;

	/**
	 * Zero marks the screen idle (see isIdle); refresh sets it to 0 on each path that starts no
	 * content load.
	 */
	public long shownId;
	
	/**
	 * Handed to every ProfileRequest started from the primary or secondary panel.
	 */
	public long ownerId;
	
	private StyledText statusItem;

	private ItemForm form;
	
	private BaseScreen parent;

	private NavigationBar navBar;
	
	private Entry currentItem;
	
	private IconLabel primaryPanel;

	private IconLabel secondaryPanel;
	

	public ItemDetailScreen(final BaseScreen parent, final Journal journal,
			final long ownerId) {
		this.parent = parent;
		this.ownerId = ownerId;

		model = new HistoryNavigator(this, journal);
		SocioCell.profileStore.putStamp(journal);
		journalId = journal.getId();
		
	}

	/**
	 * The journalId and ownerId fields stay 0 here, so init adds no subscribe command.
	 */
	public ItemDetailScreen(final BaseScreen parent, final JournalList list) {
		this.parent = parent;
		model = new HistoryNavigator(this, list);
	}
	
	
	public void close() {
		// Any exception is swallowed, including one from a screen whose init never ran; finished
		// is set first, so later refresh calls return at once.
		try {
			finished = true;
			
			statusItem.stop();
			statusItem.dispose();
			
			
			model.dispose();
		
			form.dispose();
			form = null;
			statusItem = null;
			
			
		} catch (final Exception e) {}
	}
	
	
	public void showUnavailable() {
		// Trims everything after the first two items, as refresh does, but then clears the text
		// and its history instead of loading anything.
		while (form.size() > 2) {
			form.removeItem(form.size() - 1);
		}
		
		statusItem.stop();
		statusItem.clear();
		statusItem.clearHistory();
		
		form.setTitle("(not available)");
	}
	
	
	public void refresh() {
		
		if (finished) {
			return;
		}
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

		// Acts as a busy flag during the rebuild, so a nested refresh returns at once; each normal
		// return path clears it again.
		finished = true;

		// keep only the date bar and the status text
		while (form.size() > 2) {
			form.removeItem(form.size() - 1);
		}

		currentItem = model.getCurrent();

		

		// With no entry available yet, the title shows loading and shownId 0 marks the screen
		// idle.
		if (currentItem == null) {
			form.setTitle("(loading)");
			shownId = 0;
			finished = false;
			return;
		}
		

		

		form.setTitle(currentItem.getTitle());

		navBar.setDate(currentItem.getTimestamp()); 

		

		final Object content = model.getContent();

		// Item content is shown on a ContentShower thread; any other content is cast to ImageData
		// and loaded only when its payload is non-null.
		if (content instanceof Item) {
			
			new ContentShower(this, currentItem, (Item) content).start();

			
		} else {
			final ImageData imageData = (ImageData) content;
			
			if (imageData.payload != null) {
				new ContentLoader(this, imageData).start();

			} else {
				statusItem.clear();
				shownId = 0;
			}

			

		}

		if (currentItem.getPrimaryId() > 0) {
			primaryPanel = (IconLabel) ItemFactory.instance.createItem(currentItem.getPrimaryId(), currentItem.getPrimaryName());
			primaryPanel.setCommandHandler(this);
			form.addItem(primaryPanel);
		}

		// The secondary panel is skipped when its id equals the primary's, so primary 7 and
		// secondary 7 give only one panel.
		if (currentItem.getSecondaryId() > 0
				&& currentItem.getSecondaryId() != currentItem.getPrimaryId()) {
			secondaryPanel = (IconLabel) ItemFactory.instance.createItem(currentItem.getSecondaryId(), currentItem.getSecondaryName());
			secondaryPanel.setCommandHandler(this);
			form.addItem(secondaryPanel);
		}

		finished = false;
		
		System.gc();
	}

	

	
	/**
	 * Must run before refresh or close, which rely on the form, navBar and statusItem built here.
	 */
	public void init() {

		form = new ItemForm("", Resources.formStyle);
		navBar = new NavigationBar(Resources.dateStyle);
		navBar.bindTo(this);
		form.addItem(navBar);
		statusItem = new StyledText(Resources.textStyle);
		form.addItem(statusItem);

		form.addCommand(SocioCell.backCommand);
		form.addCommand(SocioCell.reloadCommand);
		form.addCommand(SocioCell.copyCommand);

		// Only the Journal constructor sets journalId, so a screen built from a JournalList gets
		// neither the ad nor the subscribe command.
		if (journalId > 0) {
			form.addCommand(SocioCell.adCommand);
		}

		if (journalId > 0
				&& !SocioCell.profileStore.hasJournal(journalId)) {
			form.addCommand(SocioCell.subscribeCommand);
		}

		form.setCommandListener(this);

		BaseScreen.show(form);

		navBar.select(1);

		finished = false;

		refresh();

	}

	public void commandAction(final Command c, final Displayable d) {
		if (c == SocioCell.backCommand) {
			switchTo(parent);
		} else if (c == SocioCell.reloadCommand) {
			reload();
		} else if (c == SocioCell.copyCommand) {
			switchTo(new FeedPickerScreen(this, currentItem));
		} else if (c == SocioCell.subscribeCommand) {

			switchTo(new SubscribeScreen(this, model.getJournal()));

		} else if ((c == SocioCell.previousCommand)
				&& (model.position() > 0)) {

			model.back();

			refresh();

		} else if ((c == SocioCell.nextCommand)
				&& (!model.atEnd)) {
			model.next();

			refresh();
		} else if ((c == SocioCell.nextCommand)
				&& (model.atEnd)) {
			model.next();

			showUnavailable();
		} else if (c == SocioCell.adCommand) {
			// An ad view is recorded only while the navigator has a current entry.
			if (model.getCurrent() != null) {
				SocioCell.eventBatch.addAdView(model
						.getCurrent().getId());
			}
		}

	}

	/**
	 * Panel commands are matched by identity against the panels created by the last refresh.
	 * Download starts a ProfileRequest for that panel's id, and enter opens an ItemListScreen for
	 * the stored profile; the navigation cases repeat those in commandAction.
	 */
	public void onCommand(final Command c, final Item item) {

		if ((c == SocioCell.downloadCommand) && (item == primaryPanel)) {

			new ProfileRequest(this, currentItem.getPrimaryId(), primaryPanel,
					ownerId).reschedule();

		} else if ((c == SocioCell.downloadCommand) && (item == secondaryPanel)) {

			new ProfileRequest(this, currentItem.getSecondaryId(), secondaryPanel, ownerId).reschedule();

		} else if ((c == SocioCell.enterCommand) && (item == secondaryPanel)) {
			
			PersonProfile p = SocioCell.dataStore.loadProfile(currentItem.getSecondaryId());
			
			switchTo(new ItemListScreen(this, p));

		} else if ((c == SocioCell.enterCommand) && (item == primaryPanel)) {
			
			PersonProfile p = SocioCell.dataStore.loadProfile(currentItem.getPrimaryId());
			
			switchTo(new ItemListScreen(this, p));
			
		} else if ((c == SocioCell.previousCommand)
				&& (model.position() > 0)) {

			model.back();

			refresh();

		} else if ((c == SocioCell.nextCommand)
				&& (!model.atEnd)) {
			model.next();

			refresh();
		} else if ((c == SocioCell.nextCommand)
				&& (model.atEnd)) {
			model.next();

			showUnavailable();
		} else if (c == SocioCell.adCommand) {
			if (model.getCurrent() != null) {
				SocioCell.eventBatch.addAdView(model
						.getCurrent().getId());
			}
		}

	}

	/**
	 * Idle means no load is pending; shownId is zeroed wherever no load is started.
	 */
	public void reload() {
		model.reload();
		refresh();
	}

	public boolean isIdle() {
		return shownId == 0;
		
	}

	public Entry getCurrentItem() {
		return currentItem;
	}
	
	/**
	 * Ignored before the first entry is shown; otherwise a new ContentLoader starts only when the
	 * updated image has the shown entry's messageId.
	 */
	public void onCacheUpdated(ImageData object) {
		
		if (currentItem==null) return;
		
		if (object.getMessageId()==currentItem.messageId) {
			new ContentLoader(this, object).start();
		}
	}
	
	/**
	 * Static accessors that give other code in this package the private status text and current
	 * entry.
	 */
	static StyledText statusItemOf(ItemDetailScreen screen) {
		return screen.statusItem;
	}

	static Entry currentItemOf(ItemDetailScreen screen) {
		return screen.currentItem;
	}
	
}
