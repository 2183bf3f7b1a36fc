package unnamed;

import lanrafen.app.SocioCell;

/**
 * Walks the entries of one journal, or of the merged journals of a list, newest first, for the
 * post reader. Position 0 is the newest entry; next goes to older ones. In list mode the entries
 * come in batches from a MessageSearchTask; going past the oldest one asks for the next batch.
 */
public class HistoryNavigator {
    private ItemDetailScreen screen;
    private Journal journal;
    private JournalList list;
    private int position;
    public boolean atEnd;
    private boolean searching;
    private boolean exhausted;

    public HistoryNavigator(ItemDetailScreen screen, Journal journal) {
        this.screen = screen;
        setJournal(journal);
    }

    public HistoryNavigator(ItemDetailScreen screen, JournalList list) {
        this.screen = screen;
        this.list = list;
    }

    private void setJournal(Journal journal) {
        this.journal = journal;
        position = 0;
        atEnd = journal == null || journal.entryCount() <= 1;
    }

    /** The shown entry, or null while a batch is loading or past the oldest entry. */
    public Entry getCurrent() {
        if (journal == null) {
            search(Long.MAX_VALUE);
            return null;
        }
        int index = journal.entryCount() - 1 - position;
        if (index < 0 || index >= journal.entryCount())
            return null;
        return journal.getEntry(index);
    }

    /**
     * What the reader shows of the current entry: its stored data (the photo or the text), or
     * image data with no payload while the data is fetched (the reader is told when it comes).
     * A text that is stored is shown at once as an item.
     */
    public Object getContent() {
        Entry entry = getCurrent();
        ImageData data = SocioCell.dataStore.loadPost(entry.getId());
        if (data == null) {
            data = new ImageData();
            data.messageId = entry.getId();
            new ImageLoader(screen, entry, screen.ownerId).start();
            return data;
        }
        if (entry.kind == 1)
            return data;
        return textItem(data.payload);
    }

    /** The text of a post, shown as marked-up text. */
    static Item textItem(byte[] payload) {
        String text;
        try {
            text = new String(payload, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            text = new String(payload);
        }
        try {
            return new TextItem(text);
        } catch (java.io.IOException e) {
            return new ButtonItem(null, text, Resources.textStyle);
        }
    }

    /** The viewed journal (for a subscription). */
    public Journal getJournal() {
        return journal;
    }

    public int position() {
        return position;
    }

    public void back() {
        if (position > 0)
            position--;
        atEnd = journal == null || position >= journal.entryCount() - 1;
    }

    public void next() {
        Entry oldest = journal == null || journal.entryCount() == 0 ? null : journal.getEntry(0);
        position++;
        atEnd = journal == null || position >= journal.entryCount() - 1;
        if (list != null && oldest != null && position >= journal.entryCount() && !exhausted)
            search(oldest.getTimestamp());
    }

    private synchronized void search(long since) {
        if (searching || list == null)
            return;
        searching = true;
        new MessageSearchTask(this, list, since).start();
    }

    /** A batch of older entries (oldest first) from the search: shown from its newest. */
    public void setItems(Journal found) {
        searching = false;
        setJournal(found);
        screen.refresh();
    }

    /** The search found nothing older. */
    public void handleEmpty() {
        searching = false;
        exhausted = true;
        if (journal == null)
            screen.showUnavailable();
    }

    /** Reads the journal again from the store (a list is searched again), keeping the place. */
    public void reload() {
        int keep = position;
        if (list != null) {
            journal = null;
            exhausted = false;
            return;
        }
        if (journal == null)
            return;
        Journal stored = SocioCell.dataStore.loadJournal(journal.getId());
        if (stored != null)
            setJournal(stored);
        position = Math.min(keep, Math.max(0, journal.entryCount() - 1));
        atEnd = position >= journal.entryCount() - 1;
    }

    /** The reader comes back to the same post from the screens it opens, so nothing is dropped. */
    public void dispose() {
    }
}
