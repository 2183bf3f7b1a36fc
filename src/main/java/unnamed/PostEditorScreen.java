/*
 * Builds a form from the title, text and journal choice kept in fields, so init after the camera
 * screen restores what close saved. The photos vector is handed to the camera screen and published
 * as entries on OK. The "(create new)" choice toggles a name field through onItemChanged.
 */
package unnamed;

import lanrafen.app.SocioCell;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * Writes a post: a title, a text and photos from the camera, published into an own journal or a
 * new one ("(create new)", the last choice). The text is a post entry whose data (the text) is
 * stored under its id; each photo is a photo entry with its image stored the same way.
 */
public class PostEditorScreen extends BaseScreen implements ChangeListener, CommandListener {
    /**
     * Property key on each journal choice that holds the journal id as a Long; the "(create new)"
     * choice has none.
     */
    private static final Object KEY_FEED = new Byte((byte) 0);
    private BaseScreen back;
    private ItemForm form;
    private FormItem titleField;
    private FormItem textField;
    private SelectableMenu feedList;
    private FormItem newFeedField;
    /**
     * True while newFeedField is on the form, so each change adds or removes it at most once.
     */
    private boolean creatingNew;
    /** Kept while the camera is shown. */
    private String title = "", text = "";
    /**
     * -1 means no choice has been kept yet, and init then falls back to the index in the settings.
     */
    private int feedIndex = -1;
    private Vector photos = new Vector();

    public PostEditorScreen(BaseScreen back) {
        this.back = back;
    }

    public void close() {
        finished = true;
        // The values are saved before dispose so the next init refills the fields; a null form
        // means init never ran or close already ran.
        if (form != null) {
            title = titleField.getText();
            text = textField.getText();
            feedIndex = feedList.getSelectedIndex();
            form.dispose();
        }
        form = null;
        creatingNew = false;
    }

    public void init() {
        PersonProfile own = SocioCell.profileStore.getOwnProfile();
        form = new ItemForm("post", Resources.FORM_STYLE);
        titleField = new InputField("title", title, 64, TextField.ANY, Resources.INPUT_STYLE);
        textField = new InputField("text", text, 2000, TextField.ANY, Resources.INPUT_STYLE);
        feedList = new SelectableMenu("journal", Choice.POPUP, Resources.LIST_STYLE);
        newFeedField = new InputField("new journal", own.getName() + "'s log", 20, TextField.ANY, Resources.INPUT_STYLE);
        JournalList journals = own.getJournalLists().get(0);
        for (int i = 0; i < journals.getItemCount(); i++) {
            ChoiceElement choice = new ChoiceElement(journals.getItem(i).getName(), null, Choice.POPUP, Resources.CHOICE_STYLE);
            choice.setProperty(KEY_FEED, new Long(journals.getItem(i).getId()));
            feedList.addItem(choice);
        }
        feedList.addItem(new ChoiceElement("(create new)", null, Choice.POPUP, Resources.CHOICE_STYLE));
        int selected = feedIndex >= 0 ? feedIndex : SocioCell.settings.getFeedIndex();
        // An index that is out of range falls back to 0. For example, settings index 5 with two
        // journals plus "(create new)" (size 3) selects 0.
        feedList.setSelected(selected < feedList.size() ? selected : 0, true);
        form.addItem(titleField);
        form.addItem(textField);
        if (photos.size() > 0)
            form.addTextItem(photos.size() + " photo(s)", Styles.infoStyle);
        form.addItem(feedList);
        form.addCommand(SocioCell.okCommand);
        form.addCommand(SocioCell.photoCommand);
        if (photos.size() > 0)
            form.addCommand(SocioCell.removePhotoCommand);
        form.addCommand(SocioCell.cancelCommand);
        form.setChangeListener(this);
        form.setCommandListener(this);
        // This adds the name field at once when the initial choice is the last one, for example
        // when there are no journals and only "(create new)" exists.
        onItemChanged(feedList);
        finished = false;
        show(form);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == SocioCell.photoCommand) {
            switchTo(new CameraScreen(this, photos, titleField.getText()));
        } else if (command == SocioCell.removePhotoCommand && photos.size() > 0) {
            // Drops the most recently added photo; refresh rebuilds the form.
            photos.removeElementAt(photos.size() - 1);
            refresh();
        } else if (command == SocioCell.cancelCommand) {
            switchTo(back);
        } else if (command == SocioCell.okCommand) {
            String postTitle = titleField.getText().trim();
            String postText = textField.getText();
            // Nothing is published when title and text are blank and there are no photos.
            if (postTitle.length() == 0 && postText.trim().length() == 0 && photos.size() == 0)
                return;
            publish(postTitle, postText);
            switchTo(back);
        }
    }

    private void publish(String postTitle, String postText) {
        Journal journal;
        int index = feedList.getSelectedIndex();
        // The last index is "(create new)". A journal of type byte 1 is appended to the own list 0
        // under the typed name.
        if (index == feedList.size() - 1) {
            journal = new Journal((byte) 1);
            journal.setName(newFeedField.getText());
            SocioCell.profileStore.getOwnProfile().getJournalLists().get(0).addEntry(journal);
            SocioCell.settings.setFeedIndex(index);
        } else {
            SocioCell.settings.setFeedIndex(index);
            long id = ((Long) feedList.getItemAt(index).getProperty(KEY_FEED)).longValue();
            journal = SocioCell.dataStore.loadJournal(id);
        }
        // A text entry is made when the text is non-blank or there are no photos, so a title-only
        // post still yields one entry. The text is cached as UTF-8 bytes keyed by the entry id, or
        // in the default charset if UTF-8 is missing.
        if (postText.trim().length() > 0 || photos.size() == 0) {
            Entry post = new Entry(0, postTitle);
            ImageData data = new ImageData();
            data.messageId = post.getId();
            try {
                data.payload = postText.getBytes("UTF-8");
            } catch (java.io.UnsupportedEncodingException e) {
                data.payload = postText.getBytes();
            }
            SocioCell.dataStore.cachePost(data);
            journal.addEntry(post);
        }
        for (int i = 0; i < photos.size(); i++)
            journal.addEntry((Entry) photos.elementAt(i));
        // Emptied after publishing, so the same photos are not added again.
        photos.removeAllElements();
    }

    /** The new journal's name is asked only while "(create new)" is chosen. */
    public void onItemChanged(Item item) {
        if (item != feedList)
            return;
        boolean last = feedList.getSelectedIndex() == feedList.size() - 1;
        if (last && !creatingNew)
            form.addItem(newFeedField);
        else if (!last && creatingNew)
            form.removeItem(form.size() - 1);
        creatingNew = last;
    }
}
