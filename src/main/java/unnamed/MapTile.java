/*
 * Keeps map tiles in a shared cache keyed by source, zoom and position, and one loader thread
 * fetches queued tiles over HTTP. findTile gets or creates a tile through get, then queues it if
 * it has no image, is in state 0 and the network is on. run takes the newest queued tile, load
 * fetches its server tile and cuts up to four tiles from it, and the TileListener hears of the
 * requested tile. The shared statics change under lock in the methods that use it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * A map tile (one tileSize square at an internal zoom), and, in its statics, the tile manager:
 * the memory cache, the queue of tiles to load and the loader thread. A tile is cut from the
 * standard 256-pixel server tile that holds it; the loader fills the other quarters too.
 */
public class MapTile implements Runnable {
    /** 1 = recently used as a parent, 2 = loading, 3 = loaded, 4 = not available. */
    public int state;
    public Image image;
    public String errorText;
    public String tileId;
    int x, y, zoom, size;
    MapSource source;
    /**
     * This is the tile's share of the downloaded bytes; it is added to cacheBytes on load and
     * subtracted on eviction.
     */
    int bytes;

    public static boolean networkDisabled = false;
    public static int cacheBytes = 0;
    public static Vector tileList = new Vector();
    public static MapSource forcedSource = null;
    public static String googleVersion = "w2.80";
    public static String satVersion = "30";
    public static Vector mapSourceList;

    /**
     * The cache limit is counted in tiles in tileList, not in bytes.
     */
    static final int MAX_TILES = 40;
    private static final Hashtable tiles = new Hashtable();
    private static final Vector queue = new Vector();
    private static final Object lock = new Object();
    private static TileListener listener;
    private static Thread loader;
    private static Image empty;

    MapTile(int x, int y, int zoom, MapSource source, int size) {
        this.x = x;
        this.y = y;
        this.zoom = zoom;
        this.source = source;
        this.size = size;
    }

    static String key(int x, int y, int zoom, MapSource src) {
        // A source named s at zoom 3 with x 512 and y 256 gives the key s/3/512/256.
        return src.getName() + "/" + zoom + "/" + x + "/" + y;
    }

    public static void attach(TileListener l) {
        listener = l;
    }

    public static void start() {
        synchronized (lock) {
            if (loader == null) {
                // This tile only carries the run method for the thread; its fields are not used.
                loader = new Thread(new MapTile(0, 0, 0, null, 0));
                loader.start();
            }
        }
    }

    public static void stop() {
        synchronized (lock) {
            // run compares loader with its own thread, so clearing it makes the loader return
            // after it wakes.
            loader = null;
            lock.notifyAll();
        }
    }

    /** The view moved to another zoom or source: queued loads are dropped, visible ones come back. */
    public static void notifyChanged() {
        synchronized (lock) {
            for (int i = 0; i < queue.size(); i++) {
                MapTile t = (MapTile) queue.elementAt(i);
                if (t.image == null) {
                    // Resetting to state 0 lets a later findTile queue the tile again.
                    t.state = 0;
                }
            }
            queue.removeAllElements();
            lock.notifyAll();
        }
    }

    public static int pendingCount() {
        return queue.size();
    }

    public static void dumpState() {
        System.out.println("tiles:" + tileList.size() + " queued:" + queue.size() + " bytes:"
            + cacheBytes + " network:" + !networkDisabled);
    }

    /** Finds or creates the tile and queues it for loading; never null. */
    public static MapTile findTile(int x, int y, int zoom, MapSource src, int tileSize) {
        if (forcedSource != null) {
            src = forcedSource;
        }
        synchronized (lock) {
            MapTile t = get(x, y, zoom, src, tileSize);
            // A tile in state 2 is already queued or loading. A failed tile has a blank image, so
            // it is not queued again.
            if (t.image == null && t.state == 0 && !networkDisabled) {
                t.state = 2;
                queue.addElement(t);
                lock.notifyAll();
            }
            return t;
        }
    }

    /** A tile with an image, or null; loads nothing when load is false. */
    public static MapTile findOrLoadTile(int x, int y, int zoom, MapSource src, int tileSize, boolean load) {
        if (load) {
            return findTile(x, y, zoom, src, tileSize);
        }
        if (forcedSource != null) {
            src = forcedSource;
        }
        synchronized (lock) {
            // This looks up without creating, so the cache order stays unchanged.
            MapTile t = (MapTile) tiles.get(key(x, y, zoom, src));
            return t != null && t.image != null ? t : null;
        }
    }

    /** Cached tile, moved to the end of the list (most recent), or a new one. */
    private static MapTile get(int x, int y, int zoom, MapSource src, int tileSize) {
        String k = key(x, y, zoom, src);
        MapTile t = (MapTile) tiles.get(k);
        if (t != null) {
            // tileList runs from least to most recently used, so eviction starts at index 0.
            tileList.removeElement(t);
            tileList.addElement(t);
            return t;
        }
        t = new MapTile(x, y, zoom, src, tileSize);
        t.tileId = k;
        // This is the world's extent at this zoom, in the units of x and y: zoom 17 gives 256 and
        // zoom 15 gives 1024.
        int world = 256 << (17 - zoom);
        if (x < 0 || y < 0 || x >= world || y >= world) {
            // outside the world: a transparent pixel, drawn as nothing
            if (empty == null) {
                // One shared 1x1 transparent image is used. These tiles are never put in tiles or
                // tileList, so they are never counted or evicted.
                empty = Image.createRGBImage(new int[1], 1, 1, true);
            }
            t.image = empty;
            t.state = 3;
            return t;
        }
        tiles.put(k, t);
        tileList.addElement(t);
        // Tiles in state 2 are skipped, and i moves only past them, because a removal shifts the
        // next tile into index i.
        for (int i = 0; tileList.size() > MAX_TILES && i < tileList.size();) {
            MapTile old = (MapTile) tileList.elementAt(i);
            if (old.state == 2) {
                i++;
                continue;
            }
            tileList.removeElementAt(i);
            tiles.remove(old.tileId);
            cacheBytes -= old.bytes;
        }
        return t;
    }

    /** The loader thread: newest queued tile first. */
    public void run() {
        Thread me = Thread.currentThread();
        while (true) {
            MapTile t;
            synchronized (lock) {
                // The loader waits in one-second slices while the queue is empty or the network is
                // off; findTile and stop wake it early.
                while (loader == me && (queue.isEmpty() || networkDisabled)) {
                    try {
                        lock.wait(1000);
                    } catch (InterruptedException e) {
                    }
                }
                if (loader != me) {
                    return;
                }
                // The last queued tile is taken first, so the most recently requested area loads
                // first.
                t = (MapTile) queue.lastElement();
                queue.removeElementAt(queue.size() - 1);
            }
            // The loading happens outside the lock, so findTile and painting do not wait on the
            // network.
            t.load();
            TileListener l = listener;
            if (l != null) {
                l.onResult(t);
            }
        }
    }

    /** Fetches the 256-pixel server tile and cuts this tile and its loaded-less siblings from it. */
    void load() {
        // The server zoom is 17 - zoom, and x >> 8 picks the server tile: x 700 gives tx 2.
        int z = 17 - zoom;
        int tx = x >> 8, ty = y >> 8;
        HttpConnection c = null;
        try {
            c = (HttpConnection) Connector.open(source.getTileUrl(tx, ty, z));
            if (c.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new Exception("HTTP " + c.getResponseCode());
            }
            InputStream in = c.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            in.close();
            byte[] data = out.toByteArray();
            Image full = Image.createImage(data, 0, data.length);
            int half = full.getWidth() / 2;
            synchronized (lock) {
                for (int q = 0; q < 4; q++) {
                    // Bit 0 of q picks the right half and bit 1 the bottom half, so q = 3 is at
                    // (tx<<8)+size, (ty<<8)+size.
                    int sx = (tx << 8) + (q & 1) * size, sy = (ty << 8) + (q >> 1) * size;
                    // Siblings come through get, which may create them and can evict older tiles.
                    MapTile s = sx == x && sy == y ? this : get(sx, sy, zoom, source, size);
                    if (s.image == null) {
                        Image part = Image.createImage(full, (q & 1) * half, (q >> 1) * half, half, half, 0);
                        // A quarter is scaled only when its side differs from the tile size.
                        s.image = half == size ? part : Util.drawScaled(null, 0, 0, part, size);
                        s.state = 3;
                        // Each quarter is charged a quarter of the downloaded bytes.
                        s.bytes = data.length / 4;
                        cacheBytes += s.bytes;
                        // A sibling cut here leaves the queue, so it is not fetched again.
                        queue.removeElement(s);
                    }
                }
            }
        } catch (Throwable e) {
            errorText = e.toString();
            // On failure, the blank image and state 4 keep findTile from queuing the tile again.
            Image blank = Image.createImage(size, size);
            synchronized (lock) {
                image = blank;
                state = 4;
            }
        } finally {
            try {
                // Errors from closing the connection are ignored, so they never hide the result of
                // the load.
                if (c != null) c.close();
            } catch (Exception e) {
            }
        }
    }
}
