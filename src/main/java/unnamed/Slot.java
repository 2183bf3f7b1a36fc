package unnamed;

/** A GPS fix shown on the map: position, speed or altitude (x2), heading and arrow shape. */
public class Slot {
    public int x, y;
    public Text lon, lat;
    public Text x2;
    /** Heading; null draws a circle instead of an arrow. */
    public Text direction;
    public int wingX, wingY, tipX, tipY;
    public boolean trackValid;

    public Slot(Text lon, Text lat) {
        this.lon = lon;
        this.lat = lat;
        x = MapScreen.lonToX(lon);
        y = MapScreen.latToY(lat);
        trackValid = true;
    }
}
