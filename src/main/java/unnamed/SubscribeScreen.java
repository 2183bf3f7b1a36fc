package unnamed;

import lanrafen.app.SocioCell;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Subscribes to the journal being read: it is added to the chosen page of the own feed list, or
 * to a new page ("(create new)", the last choice).
 */
public class SubscribeScreen extends BaseScreen implements ChangeListener, CommandListener {
    private BaseScreen back;
    private Journal journal;
    private ItemForm form;
    private SelectableMenu pageList;
    private FormItem newPageField;
    private boolean creatingNew;

    public SubscribeScreen(BaseScreen back, Journal journal) {
        this.back = back;
        this.journal = journal;
    }

    public void run() {
        finished = true;
        if (form != null)
            form.dispose();
        form = null;
        creatingNew = false;
    }

    public void init() {
        form = new ItemForm("subscribe", Resources.FORM_STYLE);
        pageList = new SelectableMenu("page", 4, Resources.LIST_STYLE);
        newPageField = new InputField("new page", "friends' logs", 20, 0, Resources.INPUT_STYLE);
        StepList pages = SocioCell.profileStore.getCatalog().getDetails();
        for (int i = 1; i < pages.size(); i++)
            pageList.addItem(new ChoiceElement(pages.get(i).getName(), null, 4, Resources.CHOICE_STYLE));
        pageList.addItem(new ChoiceElement("(create new)", null, 4, Resources.CHOICE_STYLE));
        pageList.setSelected(0, true);
        form.addTextItem(journal.getKey(), Styles.infoStyle);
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
            page.addEntry(journal);
        }
        if (command == SocioCell.okCommand || command == SocioCell.cancelCommand)
            start2(back);
    }

    public void onItemChanged(Item item) {
        boolean last = pageList.getSelectedIndex() == pageList.size() - 1;
        if (last && !creatingNew)
            form.addItem(newPageField);
        else if (!last && creatingNew)
            form.removeItem(form.size() - 1);
        creatingNew = last;
    }
}
