/*
 * Screen that imports image files from the device into a journal of the user's own profile, one
 * file at a time. init pauses the running network worker and builds a form with a title field, a
 * feed chooser and, while "(create new)" is chosen, a name field. showNextFile then takes the next
 * visible file from the folder scanner, or the single file set by setSelectedFile, and starts a
 * FileLoader for it. commandAction handles cancel, ignore, import and import-and-delete:
 * importFile stores the bytes as a post and adds an entry to the chosen journal, after which the
 * file is closed or deleted and the next one is shown. close releases the file and the form and
 * restarts a ServerConnector if one was stopped.
 */
package unnamed;

import lanrafen.app.SocioCell;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public class ImportListScreen extends BaseScreen implements ChangeListener,
CommandListener {

    private ItemForm importForm;
    /**
     * Placeholder at form index 1, between the title field and the feed chooser; when it is
     * non-null, index 1 must be removed before a new one is inserted.
     */
    private ImageLabel loadingItem;
    private FormItem titleField;
    private SelectableMenu feedChoice;
    /**
     * Stays null unless setFileSource is called; the screen then handles only the file given to
     * setSelectedFile and returns home after it.
     */
    private ImageImporter fileSource;
    private FileConnection selectedFile;
    private InputField newFeedField;
    private boolean restartWorker;

    /**
     * Key under which each existing feed's choice element stores its journal id as a Long; the
     * "(create new)" element has no such property.
     */
    private final static Object journalIdKey = (new Boolean(true));
    /**
     * True while newFeedField is the last item of the form, which is the item onItemChanged
     * removes.
     */
    private boolean newFeedShown;


    public void close() {
        finished = true;
        // The network worker is restarted only if init stopped a ServerConnector; any other kind
        // of worker stays stopped.
        if (restartWorker) {
            SocioCell.worker = new ServerConnector();
            new Thread((Runnable) SocioCell.worker).start();
        }
        if (selectedFile != null) {
            try {
                selectedFile.close();
            } catch (IOException e) {
            }
        }
        if (importForm != null) {
            importForm.dispose();
        }
        importForm = null;
        loadingItem = null;
        titleField = null;
        feedChoice = null;
        newFeedField = null;
    }


    public void init() {
        // first, if another worker is available, stop it
        if (SocioCell.worker != null) {
            // Records whether the stopped worker was a ServerConnector, so close() knows whether to
            // start a new one.
            restartWorker = SocioCell.worker instanceof ServerConnector;
            SocioCell.worker.stop();
            SocioCell.worker = null;
        }
        // Queued requests and Bluetooth links are dropped while importing, so none are left over
        // from the stopped worker.
        SocioCell.pendingRequests.clear();
        SocioCell.bluetooth.closeAll();

        newFeedShown = false;
        importForm = new ItemForm("import images", Resources.importStyle);
        titleField = new
        InputField("title", "", 20, TextField.ANY, Resources.fieldStyle);
        feedChoice = new
        SelectableMenu("feed", Choice.POPUP, Resources.choiceStyle);
        newFeedField = new
        InputField("new feed", SocioCell.profileStore.getOwnProfile()
                .getName()
                + "'s weblog", 256, TextField.ANY, Resources.fieldStyle);
        // Only the first journal list of the own profile is offered as feeds.
        JournalList feeds = SocioCell.profileStore.getOwnProfile().getJournalLists()
        .get(0);

        for (int i = 0; i < feeds.getItemCount(); i++) {
            ChoiceElement elem = new
            ChoiceElement(feeds.getItem(i).getName(), null,
                    Choice.POPUP, Resources.elementStyle);
            elem.setProperty(journalIdKey, new Long(feeds.getItem(i).getId()));
            feedChoice.addItem(elem);
        }
        ChoiceElement elem = new ChoiceElement("(create new)", null,
                Choice.POPUP, Resources.elementStyle);
        feedChoice.addItem(elem);
        // If the profile has no feeds, index 0 is "(create new)", so the check below adds the name
        // field at once.
        feedChoice.setSelected(0, true);

        feedChoice.setChangeListener(this);
        importForm.addItem(titleField);
        importForm.addItem(feedChoice);
        if (feedChoice.isItemMarked(feedChoice.size() - 1)) {
            importForm.addItem(newFeedField);
            newFeedShown = true;
        }
        importForm.addCommand(SocioCell.cancelCommand);
        importForm.addCommand(SocioCell.ignoreCommand);
        importForm.addCommand(SocioCell.importCommand);
        importForm.addCommand(SocioCell.importDeleteCommand);
        importForm.setCommandListener(this);
        feedChoice.setChangeListener(this);

        BaseScreen.show(importForm);
        // The folder is scanned only after the form is on screen.
        if (fileSource != null) {
            fileSource.scanFiles();
        }
        showNextFile();
    }

    public void showNextFile() {

        // The previous call inserted loadingItem at index 1; removing index 1 leaves the title and
        // the feed chooser in place.
        if (loadingItem != null) {
            importForm.removeItem(1);
        }
        if (fileSource != null) {

            if (!fileSource.hasMoreFiles()) {

                switchTo(new HomeMenu());
                return;

            } else {
                selectedFile = fileSource.nextFile();
                // Directories and hidden entries are skipped by recursion, one stack level per
                // skipped entry, until a plain file or the end of the list is reached.
                if (selectedFile.isDirectory() || selectedFile.isHidden()) {
                    showNextFile();
                    return;
                }
            }
        }

        // The label shows "(loading)" at index 1 while the FileLoader started with this screen
        // runs.
        loadingItem = new ImageLabel(null, null, Graphics.HCENTER
                | Graphics.VCENTER, "(loading)");
        importForm.insert(1, loadingItem);
        (new FileLoader(this)).start();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * javax.microedition.lcdui.CommandListener#commandAction(javax.microedition
     * .lcdui.Command, javax.microedition.lcdui.Displayable)
     */
    public void commandAction(Command c, Displayable displayable) {

        if (c == SocioCell.cancelCommand) {
            switchTo(new HomeMenu());
            // Home is shown first, then the scanner's open files are closed.
            if (fileSource != null) {
                fileSource.closeFiles();
            }
        } else if (c == SocioCell.ignoreCommand && fileSource != null) {
            showNextFile();
        } else if (c == SocioCell.ignoreCommand && fileSource == null) {
            switchTo(new HomeMenu());
        } else if (c == SocioCell.importCommand || c == SocioCell.importDeleteCommand) {
            // The preview is disposed and a collection is requested before importFile reads the
            // whole file into memory.
            loadingItem.dispose();
            System.gc();
            Journal dest;
            // The last element is always "(create new)", so choosing it creates a new Journal
            // named from newFeedField and adds it to the first journal list.
            if (feedChoice.getSelectedIndex() == feedChoice.size() - 1) {
                dest = new Journal((byte) 1);
                dest.setName(newFeedField.getText());
                SocioCell.profileStore.getOwnProfile().getJournalLists().get(
                        0).addEntry(dest);

                // The new journal takes the place of "(create new)", which moves to the end.
                ChoiceElement elem = new ChoiceElement(dest.getName(), null,
                        Choice.POPUP, Resources.elementStyle);
                elem.setProperty(journalIdKey, new Long(dest.getId()));
                feedChoice.setItem(feedChoice.size() - 1, elem);
                feedChoice.addItem(new ChoiceElement("(create new)", null,
                        Choice.POPUP, Resources.elementStyle));
                // Marks the new journal, just before "(create new)".
                feedChoice.setSelected(feedChoice.size() - 2, true);
                // Called directly so the name field is removed, since the selection is no longer
                // the last element.
                onItemChanged(feedChoice);
            } else {
                // Existing feeds carry their journal id under journalIdKey, set in init.
                Long journalId = (Long) feedChoice.getItemAt(
                        feedChoice.getSelectedIndex()).getProperty(
                                journalIdKey);
                dest = SocioCell.dataStore.loadJournal(journalId.longValue());
            }
            if (!importFile(dest, titleField.getText(), selectedFile)) {
                // The file is kept and stays chosen under the error, to be imported again or
                // ignored.
                return;
            }
            try {
                // For import-and-delete a second connection is opened for writing, the reading one
                // is closed, and the file is deleted through the new one, which is closed even if
                // the delete fails.
                if (c == SocioCell.importDeleteCommand) {
                    FileConnection file = (FileConnection) Connector.open(selectedFile.getURL(),
                            Connector.WRITE);
                    selectedFile.close();
                    try {
                        file.delete();
                    } finally {
                        file.close();
                    }

                } else {
                    selectedFile.close();
                }
                // Cleared only when close or delete succeeded. Otherwise close() still closes it
                // later.
                selectedFile = null;
            } catch (Exception e) {
                SocioCell.instance.showError("import/delete", e);
            }

            // With a scanner the next file follows; a single file ends the screen.
            if (fileSource != null) {
                showNextFile();
            } else {
                switchTo(new HomeMenu());
            }
        }
    }

    /**
     * init scans the folder only when this has already been called, so it must come before init.
     */
    public void setFileSource(FileConnection folder) throws IOException {
        fileSource = new ImageImporter(folder);
    }

    /**
     * Keeps the name field shown exactly while the last element is selected; newFeedShown stops it
     * from being added or removed twice.
     */
    public void onItemChanged(Item item) {
        if (feedChoice.getSelectedIndex() == feedChoice.size() - 1
                && !newFeedShown) {

            importForm.addItem(newFeedField);
            newFeedShown = true;
        } else if (feedChoice.getSelectedIndex() < feedChoice.size() - 1
                && newFeedShown) {
            importForm.removeItem(importForm.size() - 1);
            newFeedShown = false;
        }

    }

    /**
     * Used for a single-file import without a scanner; showNextFile then leaves it as it is.
     */
    public void setSelectedFile(FileConnection fileConnection) {
        selectedFile = fileConnection;
    }

    /**
     * Returns false when the file could not be stored (the error is shown).
     */
    public boolean importFile(Journal dest, String title, FileConnection image) {
        try {

            Entry entry = new Entry(1, title);
            // The time is cut to whole seconds, e.g. 123456 ms becomes 123000.
            entry.timestamp = (image.lastModified() - (image.lastModified() % 1000));
            ImageData imageBuffer = new ImageData();
            imageBuffer.messageId = entry.getId();
            // The buffer is sized from fileSize cast to int.
            byte[] buffer = new byte[(int) image.fileSize()];
            DataInputStream stream = image.openDataInputStream();
            stream.readFully(buffer);
            stream.close();
            imageBuffer.payload = buffer;
            // Stored at once, so the file is only deleted once the image is in the store.
            if (!SocioCell.dataStore.savePost(imageBuffer)) {
                // A failed save returns before the entry is added, so the journal never gets an
                // entry without its stored image.
                return false;
            }
            dest.addEntry(entry);
            return true;
        } catch (Exception e) {
            SocioCell.instance.showError("importing", e);
            return false;
        }
    }

    // Static accessors for the screen's state.
    static FileConnection selectedFileOf(ImportListScreen screen) {
        return screen.selectedFile;
    }

    /**
     * Null before the first showNextFile and after close.
     */
    static ImageLabel loadingItemOf(ImportListScreen screen) {
        return screen.loadingItem;
    }

    static ImageImporter fileSourceOf(ImportListScreen screen) {
        return screen.fileSource;
    }
}
