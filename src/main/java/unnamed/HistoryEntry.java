package unnamed;

/**
 * A page left behind: its URL, scroll offset and selected item.
 */
public class HistoryEntry {
    private final String url;
    private final int offset;
    private final int selectedIndex;

    public HistoryEntry(String url, int offset, int selectedIndex) {
        this.url = url;
        this.offset = offset;
        this.selectedIndex = selectedIndex;
    }

    public String getUrl() {
        return url;
    }

    public int getOffset() {
        return offset;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
