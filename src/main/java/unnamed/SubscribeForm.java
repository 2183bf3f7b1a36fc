package unnamed;

import javax.microedition.lcdui.TextField;

/**
 * Subscribes to an RSS feed: the server fetches the site (request 22) and the feed is added to
 * the chosen page of the own feed list, or to a new page ("(create new)", the last choice).
 */
public class SubscribeForm extends SubscribeScreen {
    private FormItem urlField;

    public SubscribeForm(FeedScreen feedScreen) {
        super(feedScreen, null, "subscribe RSS", "news");
    }

    protected void addHeader(ItemForm form) {
        urlField = new InputField("RSS address", "http://", 255, TextField.URL, Resources.INPUT_STYLE);
        form.addItem(urlField);
    }

    protected void subscribe(JournalList page) {
        new FeedTask((FeedScreen) back, urlField.getText().trim(), page).reschedule();
    }
}
