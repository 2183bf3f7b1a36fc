package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;

/**
 * The tags a post uses, for one HtmlPage: b/strong and i/em set the bold and italic flags that
 * StyledText reads; br and p end the row; a gives the words inside it an "open" command that loads
 * the link into the page (through HtmlPage.handleCommand); img adds an ImageLabel that an
 * ImageLoaderThread fills. Only one image loads at a time, across all pages (the pending flag).
 */
public class HtmlTagHandler extends ContentHandler {
    private static final Style LINK_STYLE = Styles.make(
            Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM), 0x0000c0, 0);
    private static final String[] TAGS = { "b", "strong", "i", "em", "br", "p", "a", "img" };
    private static boolean pending;

    public Style currentStyle;
    public boolean inBold, inItalic;
    public HtmlPage pageContext;
    /** Link commands to their href. */
    private final ObjectMap links = new ObjectMap();
    private String href;
    private Container linkContainer;
    private int linkStart;

    public static synchronized boolean getPendingFlag() {
        return pending;
    }

    /** Returns the flag as it was before. */
    public static synchronized boolean setPendingFlag(boolean flag) {
        boolean was = pending;
        pending = flag;
        return was;
    }

    public void registerTags(HtmlPage page) {
        pageContext = page;
        for (int i = 0; i < TAGS.length; i++) {
            page.addContentHandler(TAGS[i], this);
        }
    }

    public boolean handle(Container position, PullParser source, String tag, boolean opening,
            ObjectMap attributes, Style style) {
        tag = tag.toLowerCase();
        if (tag.equals("b") || tag.equals("strong")) {
            inBold = opening;
        } else if (tag.equals("i") || tag.equals("em")) {
            inItalic = opening;
        } else if (tag.equals("br") || tag.equals("p")) {
            if (opening || tag.equals("p")) {
                endRow(position);
            }
        } else if (tag.equals("a")) {
            if (opening) {
                href = (String) attributes.get("href");
                linkContainer = position;
                linkStart = position.size();
                currentStyle = style != null ? style : LINK_STYLE;
            } else {
                endLink();
            }
        } else if (tag.equals("img") && opening) {
            String src = (String) attributes.get("src");
            String alt = (String) attributes.get("alt");
            ImageLabel label = new ImageLabel(null, null, 0, alt != null ? alt : "", style);
            position.addItem(label);
            if (src != null) {
                new ImageLoaderThread(this, label, pageContext.resolveUrl(src)).start();
            }
        }
        return true;
    }

    private static void endRow(Container position) {
        if (position.size() > 0) {
            Item last = position.getItemAt(position.size() - 1);
            last.setFlags(last.getFlags() | 0x200);
        }
    }

    /**
     * The items added since the link opened get its command.
     */
    private void endLink() {
        if (linkContainer != null && href != null) {
            Command open = new Command("open", Command.ITEM, 1);
            links.put(open, href);
            for (int i = linkStart; i < linkContainer.size(); i++) {
                linkContainer.getItemAt(i).setDefaultCommand(open);
            }
        }
        href = null;
        linkContainer = null;
        currentStyle = null;
    }

    /**
     * Follows the link of an "open" command.
     */
    public boolean dispatchCommand(Command command) {
        String target = (String) links.get(command);
        if (target == null) {
            return false;
        }
        pageContext.navigateTo(pageContext.resolveUrl(target));
        return true;
    }
}
