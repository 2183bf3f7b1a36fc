package unnamed;

/**
 * Yahoo map or aerial tiles. Yahoo counts rows from the equator upwards and zoom from 18 (whole
 * world) down, so the URL is built here rather than from a template.
 */
public class YahooTileSource extends TileSource {
    public boolean satellite = false;

    public YahooTileSource() {
        name = "YahooMap";
    }

    public String getTileUrl(int tx, int ty, int z) {
        int y = (1 << z) / 2 - 1 - ty;
        if (satellite) {
            return "http://aerial.maps.yahoo.com/ximg?v=1.8&t=a&s=256&x=" + tx + "&y=" + y + "&z="
                + (18 - z);
        }
        return "http://png.maps.yahoo.com/png?v=3.52&t=m&x=" + tx + "&y=" + y + "&z=" + (18 - z);
    }
}
