/*
 * Builds a scrollable page of items from markup fetched by URL. Navigation calls save the current
 * URL, scroll offset and selection on a history stack, then hand the target to requestLoad, which
 * wakes a single loader thread. That thread runs loadPage: it picks a ResourceSource by scheme,
 * opens the stream and decodes it with the header charset or UTF-8. A relaxed MarkupParser then
 * feeds processTokens, which sends tags to ContentHandlers found by tag and attribute and sends
 * text to the subclass's handleText. addItem routes new items into the innermost nested container,
 * and images come through the same scheme handlers, cached per page.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Stack;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Page built from markup: one background thread loads URLs through scheme handlers, and tag
 * handlers add items. Nested containers are chained through currentContainer.
 */
public abstract class HtmlPage extends Container implements Runnable {
    
    /**
     * Decoded images keyed by the exact src string; emptied when a new document is parsed or
     * history is cleared, so entries live for one page.
     */
    private ObjectMap imageCache;
    
    /**
     * URL of the page being shown or loaded, null until the first load. Relative links and '/'
     * paths resolve against it, and a failed load puts the previous value back.
     */
    protected String currentUrl = null;
    
    /**
     * Scheme name, such as "http", mapped to the ResourceSource that opens it.
     */
    protected ObjectMap protocolHandlers;
    
    /**
     * CompositeKey of a lowercased tag name mapped to its ContentHandler; findHandler also tries
     * tag, attribute and value keys.
     */
    protected ObjectMap contentHandlers;

    /**
     * Each registered handler once, in registration order, so handleCommand offers a command to a
     * handler only once even when it is registered under several names.
     */
    protected ItemList commandHandlers;
    
    /**
     * HistoryEntry objects for pages left by navigation, newest on top; goBackSteps pops them.
     */
    protected Stack history;

    /**
     * Created in the constructor but started only by the first requestLoad; its monitor also
     * guards the pending request and the wait/notify handshake with run().
     */
    private Thread loaderThread;
    
    /**
     * Cleared by stopLoader to end the loop in run().
     */
    private boolean looping;
    
    /**
     * True while run() handles a request; stop() sets cancelled only while this is true.
     */
    private boolean loading;

    private boolean started;

    /**
     * Set by stop() during a load; run() checks it after loadPage returns, then clears it and
     * shows the cancel text.
     */
    private boolean cancelled;
    
    /**
     * Next URL for the loader thread; each request overwrites it, so of several quick requests
     * only the latest is loaded.
     */
    private String pendingUrl;
    
    /**
     * Form body paired with pendingUrl; null means a plain GET.
     */
    private String pendingPostData;
    
    /**
     * Receives status callbacks from the on... hooks; each hook does nothing while it is null.
     */
    protected Listener listener;
    
    /**
     * Innermost open nested container, or null when items go straight onto the page.
     */
    protected Container currentContainer;
    
    /**
     * Added to the screen's handler when history gains its first entry and removed when history
     * empties.
     */
    private Command historyCommand = new Command("page back", Command.SCREEN, 5);
    
    /**
     * Scroll offset and selection to reapply once the load started by goBackSteps finishes;
     * loadPage clears it.
     */
    private HistoryEntry restoreState;
    
    /**
     * The name=value part of the last Set-cookie header, sent back only to cookieHost.
     */
    private String cookie;

    private String cookieHost;

    /**
     * Registers no content or scheme handlers, so loads fail with IOException until handlers are
     * added.
     */
    public HtmlPage() {
        this(null, null, null, Resources.pageStyle);
    }

    /**
     * Registers the scheme handlers but no content handlers.
     */
    public HtmlPage(ResourceSource[] sources, Style theme) {
        this(null, null, sources, theme);
    }

    /**
     * Names and handlers pair by index and are registered only when both arrays exist with equal
     * lengths. The loader thread starts with the first request and waits 100 ms before its first
     * check.
     */
    public HtmlPage(String[] names, ContentHandler[] handlers, ResourceSource[] sources, Style theme) {
        super(true, theme);
        imageCache = new ObjectMap();
        protocolHandlers = new ObjectMap();
        contentHandlers = new ObjectMap();
        commandHandlers = new ItemList();
        history = new Stack();
        if (handlers != null && names != null && names.length == handlers.length) {
            for (int i = 0; i < handlers.length; ++i) {
                ContentHandler handler = handlers[i];
                addContentHandler(names[i], handler);
            }
        }
        if (sources != null) {
            for (int i = 0; i < sources.length; ++i) {
                addProtocolHandler(sources[i]);
            }
        }
        loaderThread = new Thread(this);
    }
    
    /**
     * The http and https handlers share one map of request properties.
     */
    protected static ResourceSource[] createDefaultProtocols() {
        ObjectMap properties = new ObjectMap();
        return new ResourceSource[] {
            new HttpConnector("http", properties),
            new HttpConnector("https", properties),
            new ResourceConnector("resource")
        };
    }
    
    /**
     * Keyed by the handler's own scheme name, which getProtocolHandler matches against the text
     * before the first ':'.
     */
    public void addProtocolHandler(ResourceSource handler) {
        protocolHandlers.put(handler.getProtocol(), handler);
    }
    
    /**
     * A leading "/" (longer than one character) makes the URL relative to the current page's
     * origin, once a page is loaded. The scheme before the first ':' picks the handler. A missing scheme or an
     * unregistered scheme throws IOException.
     */
    protected ResourceSource getProtocolHandler(String url) throws IOException {
       if (url.length() > 1 && url.charAt(0) == '/' && currentUrl != null) {
            url = getOrigin(currentUrl) + url;
        }
        int protocolEnd = url.indexOf(':');
        if (protocolEnd == -1) {
            throw new IOException("malformed url");//$NON-NLS-1$
        }
        String protocol = url.substring(0, protocolEnd);
        ResourceSource handler = (ResourceSource) protocolHandlers.get(protocol);
        if (handler == null) {
            throw new IOException("protocol handler not found");//$NON-NLS-1$
        }
        return handler;
    }
    
    /**
     * Names are lowercased because findHandler lowercases tag names before lookup, which makes
     * registration case-insensitive.
     */
    public void addContentHandler(String name, ContentHandler handler) {
        contentHandlers.put(new CompositeKey(name.toLowerCase()), handler);
        if (!commandHandlers.contains(handler)) {
            commandHandlers.add(handler);
        }
    }

    /**
     * A null theme inherits the style of the current nested container, or of the page when none is
     * open.
     */
    public void pushContainer(Style theme) {
        Container current = currentContainer;
        if (theme == null) {
            if (current != null) {
                theme = current.getStyle();
            } else {
                theme = getStyle();
            }
        }
        nestContainer(new Container(false, theme));
    }

    /**
     * Nests container under the current container, or this page, making it the addItem
     * target until it is popped.
     */
    public void nestContainer(Container container) {
        Container current = currentContainer;
        if (current != null) {
            container.setParent(current);
        } else {
            container.setParent(this);
        }
        currentContainer = container;
    }
    
    /**
     * Moves the innermost nested container into its parent. A container holding exactly one item
     * is unwrapped, and the item takes the container's style. currentContainer becomes null
     * when the parent is the root, and the parent is returned.
     */
    public Container popContainer() {
        if (currentContainer == null) {
            return null;
        }
        Container nested = currentContainer;
        Container outer = (Container) nested.getParent();
        // currentContainer must move up before addItem below, so that the nested container is
        // added to its parent rather than to itself.
        if (outer == PageScreens.getRoot(this)) {
            currentContainer = null;
        } else {
            currentContainer = outer;
        }
        if (nested.size() == 1) {
            //if only one item, remove the panel, add item
            Item inner = nested.getItemAt(0);
            if (inner != null) {
                // A null container style leaves the item's own style in place.
                if (nested.getStyle() != null) {
                    inner.setStyle(nested.getStyle());
                }
                addItem(inner);
            }
        } else {
            addItem(nested);
        }
        return outer;
    }

    /**
     * Used after a failed load so that half-built containers still reach the page.
     */
    private void popAllContainers() {
        while (currentContainer != null) {
            popContainer();
        }
    }

    private void processDocument(PullParser parser) {
        // Old items and cached images are dropped before parsing so the new page starts empty, and
        // System.gc() asks the VM to reclaim them before new items are built.
        clear();
        imageCache.clear();
        System.gc();
        processTokens(parser);
        Container current = currentContainer;
        // Containers left open by unclosed tags are closed so their items reach the page; the loop
        // stops at null or at the page itself.
        while (current != null && current != this) {
            popContainer();
            current = currentContainer;
        }
    }
    
    /**
     * Stops when getEventType() returns 1. Types 2 and 3 are start and end tags and go to a tag
     * handler; type 4 text goes to handleText.
     */
    private void processTokens(PullParser parser) {
        // One map serves every tag and is cleared before each, so a handler must not keep it after
        // handle returns.
        ObjectMap params = new ObjectMap();        
        while (parser.getEventType() != 1) {
            int type = parser.next();
            if (type == 2 /*startTag*/ || type == 3) {
                boolean start = type == 2;
                params.clear();
                ContentHandler handler = findHandler(parser, params);
                if (handler != null) {
                    Style theme = null;
                    // The style comes from the class attribute; with no class, or no style for it
                    // in Resources, the id attribute is tried. Example: class "x" with no style
                    // and id "y" gives the style for "y"; with neither attribute the theme stays
                    // null.
                    String cssClass = (String) params.get("class");
                    if (cssClass != null) {
                        theme = Resources.getStyle(cssClass);
                    }
                    if (theme == null || cssClass == null) {
                        cssClass = (String) params.get("id");
                    }
                    if (cssClass != null) {
                        theme = Resources.getStyle(cssClass);
                    }
                    // Handlers receive the innermost open container, or the page itself, as their
                    // target.
                    Container current = currentContainer;
                    if (current == null) {
                        current = this;
                    }
                    handler.handle(current, parser, parser.getTagName(), start, params, theme);
                }
            } else if (type == 4 /*text*/) {
                if ("http://digg.com/general_sciences/Rational_or_Random_Model_Shows_How_People_Send_E_Mail".equals(parser.getText().trim())) {
                    try {
                        throw new RuntimeException();
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.out.println("name: " + parser.getTagName());
                        System.out.println("type: " + type);
                        System.out.println("start=2, end=3");
                    }
                }
                // Text is trimmed first, so whitespace-only text arrives as an empty string.
                handleText(parser.getText().trim());
            }
        }
    }
    
    /**
     * Copies attributes into params under lowercased names while looking for a handler registered
     * for this tag, attribute and value; the first match wins. Otherwise the handler for the bare
     * tag name is used, or null, and processTokens then skips the tag.
     */
    private ContentHandler findHandler(PullParser parser, ObjectMap params) {
        ContentHandler handler = null;
        String localName = parser.getTagName().toLowerCase();
        for (int i = 0; i < parser.getAttributeCount(); ++i) {
            String attribute = parser.getNameAt(i).toLowerCase();
            String value = parser.getValueAt(i);
            params.put(attribute, value);

            CompositeKey nestedKey = new CompositeKey(localName, attribute, value);
            handler = (ContentHandler) contentHandlers.get(nestedKey);
            if (handler != null) {
                break;
            }
        }
        if (handler == null) {
            //lookup on lowercase tag
            CompositeKey nestedKey = new CompositeKey(localName);
            handler = (ContentHandler) contentHandlers.get(nestedKey);
        }
        return handler;
    }
    
    /**
     * Called by the parsing loop for each text event with the text already trimmed; subclasses
     * turn it into items.
     */
    protected abstract void handleText(String text);
    
    
    /**
     * Items go into the innermost nested container; with none open they go onto the page through
     * Container.addItem.
     */
    public void addItem(Item item) {
        Container current = currentContainer;
        if (current != null) {
            current.addItem(item);
        } else {
            super.addItem(item);
        }
    }
    
    /**
     * Parses a whole document in relaxed mode, replacing the current items and closing any
     * containers left open.
     */
    public void parseReader(Reader reader) throws IOException {
        MarkupParser parser = new MarkupParser(reader, false);
        parser.relaxed = true;
        processDocument(parser);
    }

    /**
     * Unlike parseReader, this keeps the current items, image cache and open containers, and
     * appends the parsed content to them.
     */
    public void queueReader(Reader reader) throws IOException {
        MarkupParser parser = new MarkupParser(reader, false);
        parser.relaxed = true;
        processTokens(parser);
    }

    protected static String getOrigin(String url) {
        if ("resource://".regionMatches(true, 0, url, 0, 11)) {
            return "resource://";
        }
        if ("http://".regionMatches(true, 0, url, 0, 7) || "https://".regionMatches(true, 0, url, 0, 8)) {
           int fileStart = url.indexOf("//") + 2;
            int slashPos = url.indexOf("/", fileStart);
            if (slashPos != -1) {
                return url.substring(0, slashPos);
            }
        }
        //otherwise, return full url
        return url;
    }
    
    public String resolveUrl(String link) {
        if (link.indexOf("://") != -1) {
            return link;
        }
        if (link.startsWith("/") && currentUrl != null) {
            if ("resource://".regionMatches(true, 0, currentUrl, 0, 11)) {
                return getOrigin(currentUrl) + link.substring(1);
            } else {
                return getOrigin(currentUrl) + link;            
            }
        } else if (currentUrl == null) {
            return link;
        }
        String parentUrl = getParentUrl(currentUrl);
        if (parentUrl.endsWith("/")) {
            return parentUrl + link;            
        } else {
            return parentUrl + "/" + link;
        }
    }
    
    /**
     * An IOException from building the TextItem is ignored, and then nothing is added.
     */
    public void loadText(String contents) {
        try {
            addItem(new TextItem(contents));
        } catch (IOException ignore) {
        }
    }
    
    /**
     * A null encoding uses the platform default charset.
     */
    public void parseStream(InputStream in, String encoding) throws IOException {
        if (in == null) {
            throw new IOException("no input stream");
        }
        InputStreamReader reader;
        if (encoding == null) {
            reader = new InputStreamReader(in);
        } else {
            reader = new InputStreamReader(in, encoding);
        }
        parseReader(reader);
    }

    /**
     * Only successful decodes are cached, so a src that fails is fetched again on every call. The
     * body is read in 1024-byte chunks until read() returns -1 and then decoded; an unknown
     * scheme, a read error or undecodable data all yield null.
     */
    private Image fetchImage(String src) {
        Image img = (Image) imageCache.get(src);
        if (img == null) {
            StreamConnection conn = null;
            InputStream in = null;
            try {
                onBeforeLoad(src);
                conn = getProtocolHandler(src).openStream(src);
                in = conn.openInputStream();                    
                if (in == null) {
                    return null;
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                while (true) {
                    int nrBytes = in.read(buffer);
                    if (nrBytes > 0) {
                        baos.write(buffer, 0, nrBytes);
                    }
                    if (nrBytes < 0) {
                        break;
                    }
                }
                // Called once the bytes are in but before decoding, so the status is hidden even
                // if decoding then fails.
                onImageLoaded();
                buffer = baos.toByteArray();
                img = Image.createImage(buffer, 0, buffer.length);
                imageCache.put(src, img);
            } catch (Exception e) {
                img = null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignore) {}
                }
                if (conn != null) {
                    try {
                        conn.close();
                        conn = null;
                    } catch (Exception ignore) {}
                }
            }
        }
        return img;
    }
    
    public Image loadImage(String src) {
        Image img = fetchImage(src);
        if (img == null) {
            img = fetchImage("resource://broken.png");
        }
        if (img == null) {
            img = Image.createImage(10, 10);
            Graphics g = img.getGraphics();
            g.setColor(0xffffff);
            g.fillRect(0, 0, 10, 10);
            g.setColor(0xff0000);
            g.drawLine(0, 0, 10, 10);
            g.drawLine(0, 10, 10, 0);
        }
        return img;
    }
    
    protected String getParentUrl(String url) {
        int part = url.indexOf('?');
        if (part == -1) {
            part = url.length() - 1;
        }
        int fileStart = url.indexOf("//") + 2;//$NON-NLS-1$
        int slashPos = url.lastIndexOf('/', part);
        if ("resource://".regionMatches(true, 0, url, 0, 11)) {
            if (slashPos != -1 && slashPos > fileStart) {
                return url.substring(0, slashPos);
            }
            return "resource://";
        } else {
            if (slashPos != -1 && slashPos > fileStart) {
                return url.substring(0, slashPos);
            }
            return url;
        }
    }
    
    /**
     * The history command goes back a page. Handlers are tried in registration order; the first
     * that accepts the command consumes it. A null entry ends the scan.
     */
    public boolean handleCommand(Command c) {
        if (c == historyCommand) {
            return goBack();
        }
        Object[] handlers = commandHandlers.toArray();
        for (int i = 0; i < handlers.length; i++) {
            ContentHandler handler = (ContentHandler) handlers[i];
            if (handler == null) {
                break;
            }
            if (handler.dispatchCommand(c)) {
                return true;
            }
        }
        // Commands that no handler accepts go to Container's own handling.
        return super.handleCommand(c);
    }
    
    /**
     * A URL starting with "/" is resolved against the current page first. currentUrl is set
     * before the page is opened so links inside it resolve against the new page.
     * On failure it reverts to the previous URL and nested containers are flushed. Scroll and
     * selection saved by goBackSteps are applied in finally, even after an error.
     */
    protected void loadPage(String url, String postarg) {
        // Kept so that a failed load can restore the previous URL.
        String refererUrl = currentUrl;
        StreamConnection conn = null;
        InputStream in = null;
        try {
            if (url.startsWith("/")) {
                url = resolveUrl(url);
            }
            // Resolved before currentUrl changes, so an unknown scheme fails while the old page is
            // still current.
            ResourceSource handler = getProtocolHandler(url);
            currentUrl = url;
            conn = handler.openStream(url);
            // A null connection ends the load quietly: nothing is parsed and no load hooks run.
            if (conn != null) {
                boolean httpConn = conn instanceof HttpConnection;
                HttpConnection httpConnection = null;
                if (httpConn) {
                    httpConnection = (HttpConnection) conn;
                    // The stored cookie is sent only to the host that set it.
                    if (cookie != null && httpConnection.getHost().equals(cookieHost)) {
                        httpConnection.setRequestProperty("cookie", cookie);
                    }
                }
                // Post data is written only on HTTP connections; for other schemes it is ignored
                // and the resource is read as usual.
                if (postarg != null && httpConn) {
                    httpConnection.setRequestMethod(HttpConnection.POST);
                    httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");//$NON-NLS-1$
                    OutputStream out = conn.openOutputStream();
                    out.write(postarg.getBytes());
                    out.close();
                }
                in = conn.openInputStream();                
                onLoadStart(url);
                //use charset from http header
                String encoding = null;
                if (httpConn) {
                    String type = httpConnection.getType();
                    // Example: "text/html; charset="ISO-8859-1"" gives ISO-8859-1. The value runs
                    // from after "charset=" to the next ';' or the end, and quotes become spaces
                    // that trim removes.
                    int charsetPos = type != null ? type.toLowerCase().indexOf("charset=") : -1;
                    if (charsetPos != -1) {
                        int end = type.indexOf(';', charsetPos);
                        encoding = type.substring(charsetPos + 8, end == -1 ? type.length() : end)
                                .replace('"', ' ').trim();
                    }
                    // Only the name=value part of the latest Set-cookie is kept. It is sent on
                    // later HTTP loads by this page from the same host.
                    String cookieHeader = httpConnection.getHeaderField("Set-cookie");
                    if (cookieHeader != null) {
                        int splitPos = cookieHeader.indexOf(';');
                        if (splitPos != -1) {
                            cookieHeader = cookieHeader.substring(0, splitPos);
                        }
                        cookie = cookieHeader;
                        cookieHost = httpConnection.getHost();
                    }
                }
                if (encoding == null) {
                    encoding = "UTF-8";
                }
                // The page is cleared only when parsing starts, so the old items stay visible
                // while the connection opens.
                parseStream(in, encoding);
                onParseComplete();
            }
        } catch (Exception e) {
            currentUrl = refererUrl;
            onLoadError(url, e);
            popAllContainers();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignore) {}
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception ignore) {}
            }
            HistoryEntry rs = restoreState;
            if (rs != null) {
                // the new items need their places before the old position can be found again
                if (width > 0) {
                    layout(viewHeight);
                }
                setScrollOffset(rs.getOffset());
                select(rs.getSelectedIndex());
                restoreState = null;
            }
        }
    }

    /**
     * Serves one request per pass. The pending fields are copied and cleared before loading, so a
     * request made during a load is kept for the next pass instead of being lost. An
     * OutOfMemoryError during a load adds a "parsing stopped" button, and the loop goes on.
     */
    public void run() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException ignore) {}
        looping = true;
        while (looping) {
            try {
                if (looping && pendingUrl != null) {
                    loading = true;
                    
                    // grab local copy of vars, null instance vars
                    String url = pendingUrl;
                    String postdata = pendingPostData;
                    pendingUrl = null;
                    pendingPostData = null;
                    
                    if (!cancelled) {
                        try {
                            loadPage(url, postdata);
                        } catch (OutOfMemoryError e) {
                            addItem(new ButtonItem(null, "parsing stopped", Resources.errorStyle));
                        }
                    }
                    loading = false;
                    resetLayout();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // Pending fields are cleared here too, so a request made during the canceled load is
            // dropped.
            if (cancelled) {
                loading = false;
                resetLayout();
                cancelled = false;
                pendingUrl = null;
                pendingPostData = null;
                loadText("Request canceled");
            }
            
            // wait for the next request, unless one came in meanwhile
            try {
                loading = false;
                synchronized (loaderThread) {
                    // Checked under the monitor that requestLoad also uses, so a notify sent
                    // between the load and this check is not missed.
                    if (looping && pendingUrl == null) {
                        loaderThread.wait();
                    }
                }
            } catch (InterruptedException ignore) {
            }
        }
    }

    /**
     * Starts the loader thread on first use and wakes it if it is waiting.
     */
    protected void requestLoad(String url, String postdata) {
        synchronized (loaderThread) {
            pendingUrl = url;
            pendingPostData = postdata;
            if (!started) {
                started = true;
                loaderThread.start();
            }
            loaderThread.notify();
        }
    }

    /**
     * A load already in progress finishes, and the loop exits at its next check; the thread is not
     * interrupted.
     */
    public synchronized void stopLoader() {
        looping = false;
        synchronized (loaderThread) {
            loaderThread.notify();
        }
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Cancels the request that waits or loads. A load already running still ends; then
     * "Request canceled" is shown.
     */
    public void stop() {
        pendingUrl = null;
        pendingPostData = null;
        if (loading) {
            cancelled = true;
        }
    }

    /**
     * The loader thread ends and the items are released.
     */
    public void dispose() {
        stopLoader();
        super.dispose();
    }

    /**
     * Saves the current page's URL, scroll offset and selection before loading; nothing is saved
     * for the first page.
     */
    public void navigateTo(String url) {
        if (currentUrl != null) {
            HistoryEntry rs 
                    = new HistoryEntry(currentUrl, currentOffset(), getIndex());
            history.push(rs);
           //add back command if we're going to new screen

            if (historyCommand != null && history.size() == 1 && getHandler() != null) {
                // Only the first history entry adds the back command, so it is added once.
                getHandler().addCommand(historyCommand);
            }
        }
        requestLoad(url, null);
    }

    /**
     * Same history handling as navigateTo, with data sent as a form-encoded POST body.
     */
    public void navigateWithPost(String url, String data) {
        if (currentUrl != null) {
            history.push(new HistoryEntry(currentUrl, currentOffset(), getIndex()));
            if (historyCommand != null && history.size() == 1 && getHandler() != null) {
                getHandler().addCommand(historyCommand);
            }
        }
        requestLoad(url, data);
    }

    /**
     * Pops up to steps entries and loads the last one popped. With history A, B, C (C on top), two
     * steps drop C and B and load B. The current page is not pushed, so there is no forward
     * history, and steps of zero or less do nothing.
     */
    public void goBackSteps(int steps) {
        HistoryEntry rs = null;
        while (steps > 0 && history.size() > 0) {
            rs = (HistoryEntry) history.pop();
            --steps;
        }
        //load last popped page
        if (rs != null) {
            restoreState = rs;
            requestLoad(rs.getUrl(), null);
            if (history.size() == 0 && historyCommand != null && getHandler() != null) {
                getHandler().removeCommand(historyCommand);
            }
        }
    }

    public boolean goBack() {
        if (history.size() > 0) {
            goBackSteps(1);
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * With currentUrl null, the next navigateTo saves nothing until a page has loaded again.
     */
    public void clearHistory() {
        history.removeAllElements();
        imageCache.clear();
        currentUrl = null;
        //remove the back command
        if (historyCommand != null && getHandler() != null) {
            getHandler().removeCommand(historyCommand);
        }
    }

    /**
     * The hooks below run on the loader thread and forward to the listener; subclasses may
     * override them.
     */
    protected void onLoadError(String url, Exception e) {
        if (listener != null) {
            listener.reportError(url, e);
        }
    }
    
    protected void onLoadStart(String url) {
        if (listener != null) {
            listener.showMessage(url);
        }
    }
    
    protected void onParseComplete() {
        if (listener != null) {
            listener.reset();
        }
    }
    
    /**
     * Called for each image before its connection is opened.
     */
    protected void onBeforeLoad(String src) {
        if (listener != null) {
            listener.showWarning(src);
        }
    }
    
    protected void onImageLoaded() {
        if (listener != null) {
            listener.hideStatus();
        }
    }
    
}
