package unnamed;

/**
 * Where the nested containers of an HtmlPage end.
 */
public final class PageScreens {
    private PageScreens() {
    }

    /**
     * The outermost container of a page's content: the page itself.
     */
    public static Container getRoot(HtmlPage page) {
        return page;
    }
}
