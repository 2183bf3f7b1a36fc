/*
 * Holds a map point: longitude and latitude as Real values, its projected pixel position, text
 * fields for display and an optional image. parse and describe convert between a Place and a
 * '!'-separated list of key:value pairs. computeProjection refreshes x and y after the coordinates
 * change. Painting goes through the attached PlaceStyle. run, the Runnable body, loads the image
 * while a counter shared by all places limits how many loads run at once.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Represents a location point. */
public class Place implements Runnable {
  public Real lon;
  public Real lat;
  /**
   * Projected pixel position, set by computeProjection.
   */
  public int x, y;
  int marginX = 90,
      marginY = 80;
  public static int defaultMarginX = 90,
             defaultMarginY = 80;
  /** Screen point of the selected place's info box (bottom centre), shared by all maps. */
  public static int anchorX, anchorY;
  public String name = "";
  public String description = "";
  public String phone = null;
  public String address = "";
  public String imageUrl = null;
  public Image image = null;
  public String iconUrl = null;
  public PlaceListener listener = null;
  public int zoom = 1;
  public String extraUrl = null;
  public boolean satellite = false;
  public int rating = 0;
  public int colorA = 0x0;
  public int colorB = 0x0;
  public int highlightColor = 0xff8080;
  public int textColor = 0xffffff;
  public int markerColor;
  int labelWidth = 15;
  int labelHeight = 30;
  /**
   * Shared by all places and read or changed only through the synchronized methods below.
   */
  private static int activeLoaders = 0;
  boolean loading = false;

  public PlaceStyle style = PlaceStyle.DEFAULT;
  public static PlaceStyle defaultStyle = PlaceStyle.DEFAULT;

  Hashtable properties = null;

  /**
   * Leaves lon and lat null and x and y at 0; only the coordinate constructor projects.
   */
  public Place() {
    style = defaultStyle;
  }

  /**
   * Keeps the field's PlaceStyle.DEFAULT rather than reading defaultStyle.
   */
  public Place(Real lon, Real lat) {
    this.lon = lon;
    this.lat = lat;
    computeProjection();
  }

  public int pixelDistanceTo(int x, int y, int zoom) {
    return pixelDistance(this.x, this.y, x, y, zoom);
  }

  public static int pixelDistance(int x0, int y0, int x1, int y1, int zoom) {
    // Each axis is divided by 2 to the power of zoom before squaring, with truncation: points 200
    // apart horizontally at zoom 2 give 50.
    long dx = (x0 - x1) / (1 << zoom);
    long dy = (y0 - y1) / (1 << zoom);

    return Real.sqrt(new Real(dx * dx + dy * dy)).toInt();
  }

  public void paint(Graphics g, MapScreen screen) {
    if (style != null) {
      style.paint(g, this, screen);
    }
  }

  public void setListener(PlaceListener r) {
    this.listener = r;
  }

  public void paintSelected(Graphics g, MapScreen screen) {
    if (style != null) {
      style.paintSelected(g, this, screen);
    }
  }

  /**
   * Reprojects the coordinates and resets its margins (how far beyond the view
   * it is still painted) to the shared defaults.
   */
  public boolean computeProjection() {
    x = MapScreen.lonToX(lon);
    y = MapScreen.latToY(lat);
    marginX = defaultMarginX;
    marginY = defaultMarginY;
    return true;
  }

  public void setLocation(Real lon, Real lat) {
    this.lon = lon;
    this.lat = lat;
    computeProjection();
  }

  /** Parses "key:value" pairs separated by '!'. */
  public static Place parse(String input) {
    int start = 0;
    // Starts at 0,0, so input without lon or lat keeps those values.
    Place place = new Place(new Real(0L), new Real(0L));

    try {
      while (true) {
        // Both searches begin one past start. Parsing stops at the first position with no further
        // ':'. Unknown keys are skipped, and any exception makes the result null. For example,
        // "name:A!lon:1" gives name A and lon 1.
        int end = input.indexOf('!', start + 1);
	if (end == -1) end = input.length();
	int colon = input.indexOf(':', start + 1);
	if (colon == -1) {
	  if (place.computeProjection()) {
	    return place;
	  }
	  else {
	    return null;
	  }
	}
        String key = input.substring(start, colon);
	String value = input.substring(colon + 1, end);
	if (key.equals("name")) {
	  place.name = value;
	}
	else if (key.equals("lon")) {
	  place.lon = Real.parse(value, 10);
	}
	else if (key.equals("lat")) {
	  place.lat = Real.parse(value, 10);
	}
	else if (key.equals("phone")) {
	  place.phone = value;
	}
	else if (key.equals("desc")) {
	  place.description = value;
	}
	else if (key.equals("adr")) {
	  place.address = value;
	}
	else if (key.equals("zoom")) {
	  // A non-numeric zoom throws, which makes the whole result null.
	  place.zoom = Integer.parseInt(value);
	}
	else if (key.equals("sat")) {
	  // Only the exact text true sets satellite.
	  place.satellite = value.equals("true");
	}
	start = end + 1;
      }
    }
    catch (Exception e) {
      return null;
    }
  }

  public void setProperty(String key, Object value) {
    if (properties == null) properties = new Hashtable();
    properties.put(key, value);
  }

  public String describe() {
    // Emits keys in the form that parse reads; phone is left out when it is null.
    return "name:" + name + 
           "!lon:" + lon.toString() + 
           "!lat:" + lat.toString() + 
           "!desc:" + description + 
           "!adr:" + address + 
           (phone == null ? "" : "!phone:" + phone) + 
           "!zoom:" + zoom + 
           "!sat:" + satellite;
  }

  public boolean equals(Object other) {
    if (other == null) return false;
    Place p = (Place)other;
    if (this.name.equals(p.name)) {
       // Two places are equal when their names match and both project to the same pixel.
       if (this.x == p.x && this.y == p.y) {
          return true;
       }
    }
    return false;
  }

  static synchronized int getActiveCount() {
    return activeLoaders;
  }

  static synchronized int incrementActive() {
    // Both counters return the count before the change.
    return activeLoaders++;
  }

  static synchronized int decrementActive() {
    return activeLoaders--;
  }

  public void run() {
    loading = true;
    try {
      if (imageUrl != null && image ==null) {
        while (getActiveCount() > 2) Thread.sleep(500);
        incrementActive();

        // A URL without the http scheme goes to ImageCache instead of the network.
        if (! imageUrl.startsWith("http://")) {
          image = ImageCache.loadImage(imageUrl);
        }
        else {
          HttpConnection connection = HttpFetcher.openConnection(imageUrl);
          InputStream in = null;
          try {
            int rc = connection.getResponseCode();
            if (rc != HttpConnection.HTTP_OK) {
              // Clearing imageUrl makes later runs skip loading this image.
              imageUrl = null;
            }
            else {
              image = Util.loadImage(in = connection.openInputStream());
              // Images wider than 40 pixels are redrawn at 40.
              if (image.getWidth() > 40) {
                image = Util.drawScaled(null, 0, 0, image, 40);
              }

              if (listener != null) {
              }
            }
          }
          finally {
            // in stays null unless a 200 response opened the stream.
            if (in != null) in.close();
            connection.close();
          }
        }
        decrementActive();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      // A failure still gives back the slot and clears imageUrl, so the load is not retried.
      decrementActive();
      imageUrl = null;
    }
    loading = false;
  }
}
