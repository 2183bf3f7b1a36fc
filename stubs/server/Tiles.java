/*
 * Part of the stand-in for the app's server (see AppServer): a tile renderer cannot be had, so map
 * tile requests for the hosts MapScreen names are answered with a plain generated image of the
 * standard 256-px slippy-map tile, a grid with the tile's z/x/y written on it.
 */
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

class Tiles {

    /** True for the hosts of the map sources (Virtual Earth, Google, OpenStreetMap, Yahoo). */
    static boolean isTileHost(String host) {
        return host.endsWith("tiles.virtualearth.net") || host.equals("mt.google.com")
                || host.equals("kh.google.com") || host.equals("tile.openstreetmap.org")
                || host.indexOf("yahoo") >= 0;
    }

    /**
     * Decodes {Z, tx, ty} from a tile path and query, or null when it names no tile of the world.
     * Paths: /tiles/r{quad}.png, /tiles/h{quad}.jpg, /mt?x=&y=&zoom=, /kh?t=t{quad}, /{z}/{x}/{y}.png
     * and Yahoo's ?x=&y=&z= (z = 18 - Z, y counted from the equator upwards).
     */
    static int[] decode(String host, String path, String query) {
        Map<String, String> q = params(query);
        try {
            int z, x, y;
            if (path.startsWith("/tiles/")) {
                String quad = path.substring(8, path.lastIndexOf('.'));
                return quad(quad, "0123");
            } else if (host.equals("kh.google.com")) {
                String t = q.get("t");
                return t == null || !t.startsWith("t") ? null : quad(t.substring(1), "qrts");
            } else if (host.equals("mt.google.com")) {
                z = 17 - Integer.parseInt(q.get("zoom"));
                x = Integer.parseInt(q.get("x"));
                y = Integer.parseInt(q.get("y"));
            } else if (host.indexOf("yahoo") >= 0) {
                z = 18 - Integer.parseInt(q.get("z"));
                x = Integer.parseInt(q.get("x"));
                y = (1 << z >> 1) - 1 - Integer.parseInt(q.get("y"));
            } else {
                String[] p = path.substring(1, path.lastIndexOf('.')).split("/");
                z = Integer.parseInt(p[0]);
                x = Integer.parseInt(p[1]);
                y = Integer.parseInt(p[2]);
            }
            return check(z, x, y);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int[] quad(String quad, String chars) {
        int x = 0, y = 0;
        for (int i = 0; i < quad.length(); i++) {
            int d = chars.indexOf(quad.charAt(i));
            if (d < 0)
                return null;
            x = x * 2 + (d & 1);
            y = y * 2 + (d >> 1);
        }
        return quad.length() == 0 ? null : check(quad.length(), x, y);
    }

    private static int[] check(int z, int x, int y) {
        if (z < 0 || z > 25 || x < 0 || y < 0 || x >= (1 << z) || y >= (1 << z))
            return null;
        return new int[] {z, x, y};
    }

    static Map<String, String> params(String query) {
        Map<String, String> m = new HashMap<String, String>();
        if (query != null)
            for (String kv : query.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0)
                    m.put(kv.substring(0, eq), kv.substring(eq + 1));
            }
        return m;
    }

    /** A 256x256 PNG (or JPEG) with a light grid, the tile's border and "z/x/y". */
    static byte[] render(int[] zxy, String format) throws IOException {
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xE8F0E0));
        g.fillRect(0, 0, 256, 256);
        g.setColor(new Color(0xC0D0B0));
        for (int i = 32; i < 256; i += 32) {
            g.drawLine(i, 0, i, 255);
            g.drawLine(0, i, 255, i);
        }
        g.setColor(new Color(0x608050));
        g.drawRect(0, 0, 255, 255);
        g.setColor(Color.BLACK);
        // once in each 128-px quadrant, since the map shows quarter tiles
        for (int i = 0; i < 4; i++)
            g.drawString(zxy[0] + "/" + zxy[1] + "/" + zxy[2], 8 + (i & 1) * 128, 20 + (i >> 1) * 128);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }
}
