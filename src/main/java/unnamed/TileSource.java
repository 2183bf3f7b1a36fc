package unnamed;

/**
 * Map source whose tile URL comes from a template with the placeholders !x! !y! (tile indexes),
 * !z! (zoom, 0 = whole world), !zoom! (17 minus that zoom), !quad! (quadkey written with
 * quadChars) and !quad,ABCD! (quadkey written with the four characters given).
 */
public class TileSource implements MapSource {
    public String name;
    public char[] quadChars;
    public String urlTemplate;

    public TileSource() {
    }

    public TileSource(String name, String urlTemplate) {
        this.name = name;
        this.urlTemplate = urlTemplate;
    }

    public String getName() {
        return name;
    }

    public boolean isLoaded() {
        return true;
    }

    public String getTileUrl(int tx, int ty, int z) {
        String url = urlTemplate;
        int q = url.indexOf("!quad,");
        if (q != -1) {
            int end = url.indexOf('!', q + 1);
            url = url.substring(0, q) + quadKey(tx, ty, z, url.substring(q + 6, end).toCharArray())
                + url.substring(end + 1);
        }
        if (quadChars != null) {
            url = Util.replaceFirst(url, "!quad!", quadKey(tx, ty, z, quadChars));
        }
        url = Util.replaceWithInt(url, "!x!", tx);
        url = Util.replaceWithInt(url, "!y!", ty);
        url = Util.replaceWithInt(url, "!z!", z);
        return Util.replaceWithInt(url, "!zoom!", 17 - z);
    }

    /** z digits, most significant first, each chars[xbit + 2 * ybit]. */
    static String quadKey(int tx, int ty, int z, char[] chars) {
        StringBuffer sb = new StringBuffer();
        for (int i = z - 1; i >= 0; i--) {
            sb.append(chars[((tx >> i) & 1) + 2 * ((ty >> i) & 1)]);
        }
        return sb.toString();
    }
}
