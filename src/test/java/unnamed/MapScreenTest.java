/*
 * Tests map projection, decimal text, tile URLs, tile loading, key and pointer navigation, place
 * text round trips, the shared count of place loads, and closing a failed image connection. Tile
 * loading goes through a local server that stands in as the HTTP proxy. Tests that touch screens
 * or images call Emu.display first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class MapScreenTest {
    /** lat, lon, expected map x, y (from the Mercator formulas). */
    static final double[][] CITIES = {
        {48.8566, 2.3522, 16996456, 11543677},
        {40.7128, -74.0060, 9879356, 12615822},
        {-33.8688, 151.2093, 30870944, 20135754}};

    @Test
    public void projectsCitiesAndBack() {
        for (int i = 0; i < CITIES.length; i++) {
            // Coordinates go in through their decimal text, so Real.parse is exercised along with
            // the projection. The expected x values fit (lon + 180) / 360 × 2^25; for Paris,
            // 182.3522 / 360 × 33554432 ≈ 16996456.
            Real lat = Real.parse("" + CITIES[i][0], 10), lon = Real.parse("" + CITIES[i][1], 10);
            int x = MapScreen.lonToX(lon), y = MapScreen.latToY(lat);
            // Two map units of slack on the projection and 2e-5 degrees on the inverse, which
            // starts from the rounded int x and y.
            assertEquals(CITIES[i][2], x, 2);
            assertEquals(CITIES[i][3], y, 2);
            assertEquals(CITIES[i][1], Double.parseDouble(MapScreen.xToLongitude(x).toString()), 2e-5);
            assertEquals(CITIES[i][0], Double.parseDouble(MapScreen.yToLatitude(y).toString()), 2e-5);
        }
    }

    @Test
    public void decimalTextReadsBack() {
        // Each text, whether negative, fractional or a whole number, must print back exactly as it
        // was parsed.
        String[] s = {"2.335968", "-74.006", "0", "16777216", "-0.00000123"};
        for (int i = 0; i < s.length; i++) {
            assertEquals(s[i], Real.parse(s[i], 10).toString());
        }
        // A tenth made by division rather than by parsing must also print as 0.1.
        assertEquals("0.1", new Real(1L).div(10L).toString());
    }

    @Test
    public void tileUrlUsesQuadKeyAndIndexes() {
        TileSource t = new TileSource("T", "http://h/!quad,0123!/!z!/!x!/!y!");
        // This is tile column 3, row 5 at zoom 3. With x 3 (011) and y 5 (101), each level from
        // the top takes digit x bit + 2 × y bit from "0123", giving 2, 1, 3.
        assertEquals("http://h/213/3/3/5", t.getTileUrl(3, 5, 3));
    }

    @Test
    public void loadsTilesFromServerInQuarters() throws Exception {
        Emu.display();
        server.AppServer s = new server.AppServer(null);
        // The server is started with 0 and its actual port is read back with port() for the proxy
        // setting. The JVM's plain HTTP requests, including the tile URL below, then go to it
        // instead of the named host.
        s.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + s.port());
        MapSource src = new TileSource("OSM", "http://tile.openstreetmap.org/!z!/!x!/!y!.png");
        // The loader is started before any tile is asked for.
        MapTile.start();
        // internal zoom 16 is the 2x2 world of 256-pixel tiles; (128, 0) is the right half of tile 0/0
        MapTile t = MapTile.findTile(128, 0, 16, src, 128);
        // the loader sets the image, then the state, of each quarter in turn
        Emu.await("tile loaded", () -> t.state >= 3);
        // The checks after this run without the server, so they rely on what the loader has
        // already fetched.
        s.stop();
        assertEquals(128, t.image.getWidth());
        assertEquals(3, t.state);
        // (0, 128) is another quarter of the same tile 0/0, and it is expected to be 128 pixels
        // high.
        assertEquals(128, MapTile.findOrLoadTile(0, 128, 16, src, 128, false).image.getHeight());
        // x 512 is the right edge of the 512-pixel world at zoom 16, and there the test expects a
        // one-pixel-wide image.
        assertEquals(1, MapTile.findTile(512, 0, 16, src, 128).image.getWidth());
    }

    @Test
    public void zoomAndPanKeys() {
        Emu.display();
        Canvas c = new Canvas() {
            protected void paint(Graphics g) {
            }
        };
        MapScreen m = new MapScreen(c);
        assertEquals(16, m.getZoom());
        int x = m.centerX;
        m.handleKey(c.getKeyCode(Canvas.RIGHT));
        // One RIGHT press at zoom 16 moves the centre by 20 × 2 = 40.
        assertEquals(x + 20 * 2, m.centerX);
        // The 2.2 s pause is longer than the quiet second after which a pending zoom would apply.
        Emu.pause(2200);
        assertEquals("a pan key keeps the zoom", 16, m.getZoom());
        // '1' zooms out at once, from 16 to 15.
        m.handleKey('1');
        assertEquals(15, m.getZoom());
        m.handleKey('3');
        m.handleKey('3');
        assertEquals("zoom in waits for a quiet second", 15, m.getZoom());
        m.handleKey(c.getKeyCode(Canvas.FIRE));
        // After FIRE the zoom is 17, two levels above 15, matching the two '3' presses.
        assertEquals(17, m.getZoom());
        m.handleKey('-');
        m.handleKey('3');
        Emu.pause(2200);
        // A '-' followed by '3' still leaves 17 after the quiet time.
        assertEquals(17, m.getZoom());
        int y = m.centerY;
        m.onPointerPressed(10, m.height / 2);
        m.onPointerDragged(10, m.height / 2 + 5);
        // Dragging 5 pixels down moves the centre 5 up, so the map follows the pointer.
        assertEquals(y - 5, m.centerY);
        m.stop();
    }

    @Test
    public void placeWithoutPhoneReadsBackWithoutPhone() {
        Place p = new Place(new Real(2L), new Real(48L));
        p.name = "A";
        // No phone was set, so the round trip must give null rather than an empty string.
        Place back = Place.parse(p.describe());
        assertEquals("A", back.name);
        assertNull(back.phone);
    }

    @Test
    public void placesShareOneCountOfLoads() throws Exception {
        // all places count their loads in one static count, under the class's lock: while it is
        // held (as by another place's load), a place's load start waits
        Place p = new Place();
        Thread load = new Thread(() -> p.incrementActive());
        synchronized (Place.class) {
            load.start();
            // This is a bounded wait: the thread must still be running after 500 ms, blocked on
            // the lock held here.
            load.join(500);
            assertTrue("a place counted its load while the count was held", load.isAlive());
        }
        // Once the lock is released the load completes, and decrementActive pairs with its
        // increment on the shared count.
        load.join();
        p.decrementActive();
    }

    @Test
    public void imageFetchThatFailsClosesItsConnection() throws Exception {
        Emu.display();
        // A backlog of 1, listening on loopback only.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread fetch = new Thread(() -> ImageCache.fetchHttpImage("http://127.0.0.1:" + server.getLocalPort() + "/p.png"));
            fetch.start();
            try (Socket s = server.accept()) {
                // The request is consumed before the reply is sent.
                s.getInputStream().read(new byte[4096]);
                // A 404 with a 9-byte body, the length of "not found".
                s.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 9\r\n\r\nnot found".getBytes());
                fetch.join(10000);
                // If the app still holds the connection, this read times out after 2 s and the
                // test fails; a result of -1 means the app closed it.
                s.setSoTimeout(2000);
                assertEquals("the app closed the connection", -1, s.getInputStream().read());
            } catch (SocketTimeoutException e) {
                fail("the connection was left open");
            }
        }
    }
}
