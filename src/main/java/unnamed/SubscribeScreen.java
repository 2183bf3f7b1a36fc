package unnamed;

import lanrafen.app.SocioCell;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * Subscribes to the journal being read: it is added to the chosen page of the own feed list, or
 * to a new page ("(create new)", the last choice).
 */
public class SubscribeScreen extends BaseScreen implements ChangeListener, CommandListener {
    protected BaseScreen back;
    private Journal journal;
    private String title, newPageName;
    private ItemForm form;
    private SelectableMenu pageList;
    private FormItem newPageField;
    private boolean creatingNew;

    public SubscribeScreen(BaseScreen back, Journal journal) {
        this(back, journal, "subscribe", "friends' logs");
    }

    protected SubscribeScreen(BaseScreen back, Journal journal, String title, String newPageName) {
        this.back = back;
        this.journal = journal;
        this.title = title;
        this.newPageName = newPageName;
    }

    public void close() {
        finished = true;
        if (form != null)
            form.dispose();
        form = null;
        creatingNew = false;
    }

    public void init() {
        form = new ItemForm(title, Resources.FORM_STYLE);
        pageList = new SelectableMenu("page", Choice.POPUP, Resources.LIST_STYLE);
        newPageField = new InputField("new page", newPageName, 20, TextField.ANY, Resources.INPUT_STYLE);
        JournalLists pages = SocioCell.profileStore.getOwnProfile().getJournalLists();
        // Page 0 holds the own journals; subscriptions go to the pages after it.
        for (int i = 1; i < pages.size(); i++)
            pageList.addItem(new ChoiceElement(pages.get(i).getName(), null, Choice.POPUP, Resources.CHOICE_STYLE));
        pageList.addItem(new ChoiceElement("(create new)", null, Choice.POPUP, Resources.CHOICE_STYLE));
        pageList.setSelected(0, true);
        addHeader(form);
        form.addItem(pageList);
        form.addCommand(SocioCell.okCommand);
        form.addCommand(SocioCell.cancelCommand);
        form.setChangeListener(this);
        form.setCommandListener(this);
        onItemChanged(pageList);
        finished = false;
        show(form);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == SocioCell.okCommand) {
            JournalLists pages = SocioCell.profileStore.getOwnProfile().getJournalLists();
            JournalList page;
            if (pageList.getSelectedIndex() == pageList.size() - 1) {
                page = new JournalList(pages.getOwner());
                page.setName(newPageField.getText());
                pages.add(page);
            } else {
                page = pages.get(pageList.getSelectedIndex() + 1);
            }
            subscribe(page);
        }
        if (command == SocioCell.okCommand || command == SocioCell.cancelCommand)
            switchTo(back);
    }

    /** Shows what is subscribed to, above the page choice. */
    protected void addHeader(ItemForm form) {
        form.addTextItem(journal.getName(), Styles.infoStyle);
    }

    /** Subscribes the chosen page to the journal. */
    protected void subscribe(JournalList page) {
        page.addEntry(journal);
    }

    /** The new page's name is asked only while "(create new)" is chosen. */
    public void onItemChanged(Item item) {
        boolean last = pageList.getSelectedIndex() == pageList.size() - 1;
        if (last && !creatingNew)
            form.addItem(newPageField);
        else if (!last && creatingNew)
            form.removeItem(form.size() - 1);
        creatingNew = last;
    }
}
