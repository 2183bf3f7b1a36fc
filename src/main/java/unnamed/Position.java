package unnamed;

/** A GPS fix shown on the map: position, speed or altitude (x2), heading and arrow shape. */
public class Position {
    public int x, y;
    public Real lon, lat;
    public Real x2;
    /** Heading; null draws a circle instead of an arrow. */
    public Real direction;
    public int wingX, wingY, tipX, tipY;
    public boolean trackValid;

    public Position(Real lon, Real lat) {
        this.lon = lon;
        this.lat = lat;
        x = MapScreen.lonToX(lon);
        y = MapScreen.latToY(lat);
        trackValid = true;
    }
}
