/*
 * Serves fixed pages from a loopback HttpServer, started once for the class on a port the system
 * picks, to the page viewer classes and HttpFetcher. Pages load on other threads, so tests poll
 * through waitFor until the wanted word is an item and loading has stopped. Some tests add their
 * own contexts to the shared server to check cookies and redirects.
 */
package unnamed;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The post body viewer: markup, links with history, images, resource pages.
 */
public class HtmlPageTest {
    static HttpServer server;
    static String base;
    /**
     * Request path to response body; it is filled in start before the server accepts requests.
     */
    static final Map<String, byte[]> files = new HashMap<String, byte[]>();

    @BeforeClass
    public static void start() throws Exception {
        Resources.display = Emu.display();
        StringBuilder a = new StringBuilder("<html><body><p>first page</p>");
        // Forty filler words push the link and image down far enough that selecting the link has
        // to scroll.
        for (int i = 0; i < 40; i++) {
            a.append("word").append(i).append(' ');
        }
        a.append("<a href=\"next.html\">go</a> <img src=\"/pic.png\" alt=\"x\"></body></html>");
        files.put("/dir/a.html", a.toString().getBytes("UTF-8"));
        files.put("/dir/next.html", "<p>second <b>strongword</b></p>".getBytes("UTF-8"));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 37 by 23 PNG; the image test checks that width after the label loads it.
        ImageIO.write(new BufferedImage(37, 23, BufferedImage.TYPE_INT_RGB), "png", png);
        files.put("/pic.png", png.toByteArray());
        // Port 0 lets the system choose a free port; base records it for building URLs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                byte[] body = files.get(ex.getRequestURI().getPath());
                // Every response is labelled HTML, the PNG too; an unknown path gets 404, and a
                // length of -1 means no body.
                ex.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
                ex.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
                OutputStream out = ex.getResponseBody();
                if (body != null) {
                    out.write(body);
                }
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    /**
     * Only IconLabel items carry text; any other item yields null, which equals no word.
     */
    static String text(Item item) {
        return item instanceof IconLabel ? ((IconLabel) item).getText() : null;
    }

    /**
     * Returns the first index whose item text equals word, or -1 when none does.
     */
    static int indexOf(Container c, String word) {
        for (int i = 0; i < c.size(); i++) {
            if (word.equals(text(c.getItemAt(i)))) {
                return i;
            }
        }
        return -1;
    }

    /** Waits for the page that shows word to be loaded whole (its items, the position kept). */
    static void waitFor(HtmlPage page, String word) throws Exception {
        Emu.await(word + " shown", () -> indexOf(page, word) >= 0 && !page.isLoading());
    }

    @Test
    public void markupShowsStyledWords() throws Exception {
        // Each word becomes its own item, so the fifth item is the one after slanted, and &nbsp;
        // shows up as the leading space of " x".
        TextItem t = new TextItem("plain <b>strong <i>both</i></b> <i>slanted</i>&nbsp;x");
        assertSame(Resources.plainStyle, t.getItemAt(indexOf(t, "plain")).getStyle());
        assertSame(Resources.boldStyle, t.getItemAt(indexOf(t, "strong")).getStyle());
        assertSame(Resources.boldItalicStyle, t.getItemAt(indexOf(t, "both")).getStyle());
        assertSame(Resources.italicStyle, t.getItemAt(indexOf(t, "slanted")).getStyle());
        assertEquals(" x", text(t.getItemAt(4)));
    }

    @Test
    public void linkLoadsThePageAndBackRestoresThePosition() throws Exception {
        ItemForm form = new ItemForm("post", Resources.formStyle);
        StyledText page = new StyledText(Resources.textStyle);
        form.addItem(page);
        page.navigateTo(base + "/dir/a.html");
        waitFor(page, "go");
        // Measured and laid out at 120 pixels so the page has a scroll range; selecting the link
        // must then scroll, which makes offset positive.
        page.measure(120, 120);
        page.layout(60);
        int link = indexOf(page, "go");
        form.items.select(0);
        page.select(link);
        int offset = page.currentOffset();
        assertTrue(offset > 0);

        // the image below the link is fetched by its own thread
        ImageLabel label = (ImageLabel) page.getItemAt(link + 1);
        // Polls up to 100 × 50 ms until the label is at least the picture's 23 pixels high. The
        // width check then takes off the padding on both sides and the border twice, leaving 37.
        for (int i = 0; i < 100 && label.layoutHeight(120, 120) < 23; i++) {
            Emu.pause(50);
        }
        assertEquals(37, label.layoutWidth(120, 120) - label.paddingLeft - label.paddingRight - 2 * label.borderWidth);

        // FIRE on the form follows the selected link; next.html resolves against /dir/.
        int fire = form.getKeyCode(Canvas.FIRE);
        form.keyPressed(fire);
        form.keyReleased(fire);
        waitFor(page, "strongword");
        assertSame(Resources.boldStyle, page.getItemAt(indexOf(page, "strongword")).getStyle());

        // the page offers its back command on the form while it has history
        java.util.Vector commands = form.getMenuCommands();
        javax.microedition.lcdui.Command back = (javax.microedition.lcdui.Command) commands.lastElement();
        assertEquals("page back", back.getLabel());
        // dispatchCommand returns true when the command is handled. Going back must restore both
        // the selected link index and the scroll offset saved earlier.
        assertTrue(form.dispatchCommand(back));
        waitFor(page, "go");
        assertEquals(link, page.getIndex());
        assertEquals(offset, page.currentOffset());
        page.dispose();
    }

    @Test
    public void resourcePageLoadsFromTheClassPath() throws Exception {
        StyledText page = new StyledText(Resources.textStyle);
        page.navigateTo("resource://agreement.txt");
        waitFor(page, "registering");
        page.dispose();
    }

    @Test
    public void cookieGoesOnlyToItsHost() throws Exception {
        String[] sent = new String[1];
        // sent[0] is overwritten on each request, and substring(3) strips "/c/" so the page shows
        // its last path part. Every reply sets the cookie sid=1.
        server.createContext("/c/", ex -> {
            sent[0] = ex.getRequestHeaders().getFirst("Cookie");
            byte[] body = ("<p>" + ex.getRequestURI().getPath().substring(3) + "</p>").getBytes("UTF-8");
            ex.getResponseHeaders().add("Set-Cookie", "sid=1; path=/");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        StyledText page = new StyledText(Resources.textStyle);
        page.navigateTo(base + "/c/one");
        waitFor(page, "one");
        page.navigateTo(base.replace("127.0.0.1", "localhost") + "/c/two");
        waitFor(page, "two");
        assertNull(sent[0]);
        page.navigateTo(base.replace("127.0.0.1", "localhost") + "/c/three");
        waitFor(page, "three");
        assertEquals("sid=1", sent[0]);
        page.dispose();
    }

    @Test
    public void slashRootedUrlsResolveAgainstTheSite() throws Exception {
        // a post's own text has no page: its slash-rooted image stays as it is
        TextItem body = new TextItem("<img src=\"/pic.png\" alt=\"x\">");
        assertEquals(1, body.size());
        StyledText page = new StyledText(Resources.textStyle);
        page.navigateTo(base + "/dir/a.html");
        waitFor(page, "go");
        // Once a page has loaded, a URL starting with / resolves against its scheme, host and
        // port, and a bare name then resolves against the new page's directory.
        page.navigateTo("/dir/next.html");
        waitFor(page, "strongword");
        assertEquals(base + "/dir/x.html", page.resolveUrl("x.html"));
        page.dispose();
    }

    @Test
    public void relativeRedirectStaysOnTheSite() throws Exception {
        server.createContext("/moved", ex -> {
            ex.getResponseHeaders().add("Location", "/dir/next.html");
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        // run is called on this thread. The relative Location of the 302 must be followed on the
        // same server, and output then holds the target page's body.
        HttpFetcher fetcher = new HttpFetcher(base + "/moved");
        fetcher.run();
        assertEquals("<p>second <b>strongword</b></p>", fetcher.output.toString());
    }
}
