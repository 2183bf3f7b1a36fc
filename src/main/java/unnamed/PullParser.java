package unnamed;

/**
 * A pull parser over markup. Events: 1 end of document, 2 start tag, 3 end tag, 4 text.
 */
public interface PullParser {

    /** The current event; does not advance. */
    int getEventType();

    /** Advances to the next event and returns it. */
    int next();

    /** Name of the current start or end tag. */
    String getTagName();

    /** Content of the current text event. */
    String getText();

    /** Number of attributes of the current start tag. */
    int getAttributeCount();

    String getNameAt(int index);

    String getValueAt(int index);
}
