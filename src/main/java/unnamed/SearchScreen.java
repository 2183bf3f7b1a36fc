package unnamed;

import lanrafen.app.SocioCell;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * Searches people on the server by name (request 24) and lists the results, a page at a time.
 * A person stored on the phone opens on enter; another one is loaded first.
 */
public class SearchScreen extends BaseScreen implements CommandHandler, CommandListener {
    private static final Object ID_KEY = new Byte((byte) 0);
    /**
     * Set once the results of the current query have come. Results that come while the screen is
     * away (behind the connect menu) are kept, and init shows them.
     */
    public boolean loaded;
    private ItemForm form;
    private FormItem queryField;
    private Object[] items = new Object[0];
    private String query = "";
    private int page;

    public void close() {
        finished = true;
        if (form != null)
            form.dispose();
        form = null;
        queryField = null;
    }

    public void init() {
        finished = false;
        form = new ItemForm("search", Resources.FORM_STYLE);
        queryField = new InputField("name", query, 64, TextField.ANY, Resources.INPUT_STYLE);
        form.addItem(queryField);
        form.addCommand(SocioCell.searchCommand);
        form.addCommand(SocioCell.nextCommand);
        form.addCommand(SocioCell.backCommand);
        form.setCommandListener(this);
        show(form);
        showItems();
    }

    /** The results: a Long id and a String name per person. */
    public void setItems(Object[] items) {
        this.items = items;
    }

    public void rebuildItems() {
        loaded = true;
        showItems();
    }

    private void showItems() {
        if (form == null)
            return;
        while (form.size() > 1)
            form.removeItem(form.size() - 1);
        for (int i = 0; i + 1 < items.length; i += 2) {
            long id = ((Long) items[i]).longValue();
            Item item = ItemFactory.instance.createItem(id, (String) items[i + 1]);
            item.setProperty(ID_KEY, items[i]);
            item.setCommandHandler(this);
            form.addItem(item);
        }
        if (items.length == 0 && query.length() > 0)
            form.addTextItem("nobody found.", Styles.infoStyle);
    }

    private void search(int page) {
        this.page = page;
        loaded = false;
        new SearchRequest(this, query, page).reschedule();
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == SocioCell.searchCommand) {
            query = queryField.getText().trim();
            if (query.length() > 0)
                search(0);
        } else if (command == SocioCell.nextCommand && query.length() > 0) {
            search(page + 1);
        } else if (command == SocioCell.backCommand) {
            switchTo(new RecordBrowser());
        }
    }

    public void onCommand(Command command, Item item) {
        long id = ((Long) item.getProperty(ID_KEY)).longValue();
        if (command == SocioCell.enterCommand)
            switchTo(new ItemListScreen(this, SocioCell.dataStore.loadProfile(id)));
        else if (command == SocioCell.downloadCommand)
            new ProfileRequest(this, id, (IconLabel) item).reschedule();
    }
}
