package unnamed;

/**
 * Immutable name paired with an offset and a size.
 */
public class HistoryEntry {
    private final String name;
    private final int offset;
    private final int size;

    public HistoryEntry(String name, int offset, int size) {
        this.name = name;
        this.offset = offset;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public int getOffset() {
        return offset;
    }

    public int getSize() {
        return size;
    }
}
