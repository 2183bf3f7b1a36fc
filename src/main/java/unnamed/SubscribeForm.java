package unnamed;

import lanrafen.app.SocioCell;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * Subscribes to an RSS feed: the server fetches the site (request 22) and the feed is added to
 * the chosen page of the own feed list, or to a new page ("(create new)", the last choice).
 */
public class SubscribeForm extends BaseScreen implements ChangeListener, CommandListener {
    private FeedScreen feedScreen;
    private ItemForm form;
    private FormItem urlField;
    private SelectableMenu pageList;
    private FormItem newPageField;
    private boolean creatingNew;

    public SubscribeForm(FeedScreen feedScreen) {
        this.feedScreen = feedScreen;
    }

    public void run() {
        finished = true;
        if (form != null)
            form.dispose();
        form = null;
        creatingNew = false;
    }

    public void init() {
        form = new ItemForm("subscribe RSS", Resources.FORM_STYLE);
        urlField = new InputField("RSS address", "http://", 255, TextField.URL, Resources.INPUT_STYLE);
        pageList = new SelectableMenu("page", 4, Resources.LIST_STYLE);
        newPageField = new InputField("new page", "news", 20, 0, Resources.INPUT_STYLE);
        StepList pages = SocioCell.profileStore.getCatalog().getDetails();
        // Page 0 holds the own journals; subscriptions go to the pages after it.
        for (int i = 1; i < pages.size(); i++)
            pageList.addItem(new ChoiceElement(pages.get(i).getName(), null, 4, Resources.CHOICE_STYLE));
        pageList.addItem(new ChoiceElement("(create new)", null, 4, Resources.CHOICE_STYLE));
        pageList.setSelected(0, true);
        form.addItem(urlField);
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
            StepList pages = SocioCell.profileStore.getCatalog().getDetails();
            ItemList2 page;
            if (pageList.getSelectedIndex() == pageList.size() - 1) {
                page = new ItemList2(pages.getOwner());
                page.setName(newPageField.getText());
                pages.add(page);
            } else {
                page = pages.get(pageList.getSelectedIndex() + 1);
            }
            new FeedTask(feedScreen, urlField.getText().trim(), page).reschedule();
            start2(feedScreen);
        } else if (command == SocioCell.cancelCommand) {
            start2(feedScreen);
        }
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
