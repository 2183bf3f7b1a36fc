/*
 * Pages through the profiles kept in the data store's record store and lists them on one form,
 * each item opening that profile's screen. A single record enumeration is kept for the screen's
 * life and read either forward or backward. Next and previous reverse it through flipDirection
 * when the requested direction differs, and fillList refills the form from the cursor. Other
 * commands go home, open search or invite, refresh, or run a random search.
 */
package unnamed;

import lanrafen.app.SocioCell;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class RecordBrowser extends BaseScreen
        implements CommandHandler, CommandListener {
    /**
     * Property key under which each item stores its profile's id as a Long.
     */
    private static final Object ID_KEY = new Boolean(true);

    private ItemForm peopleList;
    private RecordEnumeration records;
    private RecordStore store;
    private boolean forward = true;
    private int visibleLimit;
    private int position;
    
    public RecordBrowser() {
        store = SocioCell.dataStore.getProfileStore();
        try {
            // No filter or comparator, so record order is whatever the store gives; keepUpdated
            // false means records added later are not seen by this enumeration.
            records = store.enumerateRecords(null, null, false);
        } catch (Exception e) { e.printStackTrace(); }
    }

    public void close() {
        finished = true;
        if (peopleList != null)
            peopleList.dispose();
        peopleList = null;
    }

    public void init() {
        finished = false;
        visibleLimit = SocioCell.settings.getVisibleLimit();

        peopleList = new ItemForm("people in memory", Resources.formStyle);
        peopleList.addCommand(SocioCell.homeCommand);
        peopleList.addCommand(SocioCell.searchCommand);
        peopleList.addCommand(SocioCell.refreshCommand);
        peopleList.addCommand(SocioCell.randomCommand);
        peopleList.addCommand(SocioCell.inviteCommand);
        peopleList.setCommandListener(this);
        show(peopleList);

        fillList();
        show(peopleList);
    }

    public void fillList() {
        peopleList.clearItems();
        // At the end of the current direction the page starts by turning around, so a fill at the
        // end reads the records back the other way.
        if ((forward && !records.hasNextElement())
                || (!forward && !records.hasPreviousElement()))
            flipDirection();
        // Stops once size() passes visibleLimit or the enumeration has no more records in the
        // current direction.
        while (peopleList.size() <= visibleLimit) {
            try {
                if ((!forward || records.hasNextElement())
                        && (forward || records.hasPreviousElement())) {
                    int recordId = forward ? records.nextRecordId() : records.previousRecordId();
                    // record 1 is the store's index, not a profile
                    if (recordId == 1)
                        continue;
                    byte[] record = store.getRecord(recordId);
                    ByteArrayInputStream recordStream = new ByteArrayInputStream(record);
                    DataInputStream dataStream = new DataInputStream(recordStream);
                    PersonProfile profile = new PersonProfile(dataStream);
                    Item item = ItemFactory.instance.createProfileItem(profile);
                    item.setProperty(ID_KEY, new Long(profile.getId()));
                    item.setDefaultCommand(SocioCell.enterCommand);
                    item.setCommandHandler(this);
                    peopleList.addItem(item);
                } else {
                    break;
                }
            } catch (Exception e) {
                // An enumeration that failed to move does not move on a retry: the page ends.
                e.printStackTrace();
                break;
            }
        }
        // Previous and next are added on every fill, even when a direction has no more records;
        // commandAction checks that before moving.
        peopleList.addCommand(SocioCell.previousCommand);
        peopleList.addCommand(SocioCell.nextCommand);
    }

    public void flipDirection() {
        try {
            // Before reversing, the cursor is stepped back over size() minus two records, for
            // example nine for a page of eleven; with fewer than three entries no step is taken.
            for (int i = 0; i < peopleList.size() - 2; i++) {
                if (forward)
                    records.previousRecord();
                else
                    records.nextRecord();
            }
        } catch (Exception e) { e.printStackTrace(); }
        forward = !forward;
    }

    public void onCommand(Command command, Item sourceItem) {
        if (command == SocioCell.enterCommand) {
            finished = true;
            Long id = (Long) sourceItem.getProperty(ID_KEY);
            PersonProfile profile = SocioCell.dataStore.loadProfile(id);
            switchTo(new ItemListScreen(this, profile));
        }
    }

    public void commandAction(Command command, Displayable source) {
        if (command == SocioCell.homeCommand) {
            switchTo(new HomeMenu());
        } else if (command == SocioCell.searchCommand) {
            switchTo(new SearchScreen());
        } else if (command == SocioCell.refreshCommand) {
            refresh();
        } else if (command == SocioCell.randomCommand) {
            SearchScreen search = new SearchScreen();
            switchTo(search);
            // The search screen is shown first, and then a random() query with 0 is scheduled to
            // fill it.
            new SearchRequest(
                search, "random()", 0).reschedule();
        } else if ((command == SocioCell.nextCommand) && records.hasNextElement()) {
            // Next acts only when records remain forward; a backward enumeration is turned around
            // first.
            if (!forward)
                flipDirection();
            position++;
            fillList();
        } else if ((command == SocioCell.previousCommand) && records.hasPreviousElement()) {
            if (forward)
                flipDirection();
            position--;
            fillList();
        } else if (command == SocioCell.inviteCommand) {
            switchTo(new InviteScreen(this));
        }
    }
}
