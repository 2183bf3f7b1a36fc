package unnamed;

/**
 * Immutable name paired with an offset and a size.
 */
public class HistoryEntry {
    private final String url;
    private final int offset;
    private final int size;

    public HistoryEntry(String url, int offset, int size) {
        this.url = url;
        this.offset = offset;
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public int getOffset() {
        return offset;
    }

    public int getSize() {
        return size;
    }
}
