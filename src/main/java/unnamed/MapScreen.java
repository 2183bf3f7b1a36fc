/*
 * Shows a scrollable, zoomable tile map on a Canvas, with tracks, places, a GPS marker and
 * on-screen status drawn over it. Positions are integer world units: 2^24 units span 180 degrees
 * of longitude, and one screen pixel covers 2^zoomLevel units. paintMap asks MapTile for each
 * visible tile of the current source, and falls back to scaled-up coarser tiles when the exact one
 * has no image. Key, pointer and menu input change the center, zoom, selection and display flags.
 * A background thread started in init clears status text, commits a pending keyboard zoom after a
 * pause, and reports idle periods. Registered MapEventListener objects can veto keys and receive
 * place-selection and idle events.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * One object serves as the tile listener, place listener, menu provider, timer Runnable, and
 * command listener for the map-type list. The Canvas passed in or created by the constructor does
 * the actual display.
 */
public class MapScreen implements TileListener, MapOverlay, MenuProvider, PlaceListener, Runnable,CommandListener {
    /**
     * Offset of the map area inside the canvas, set by setBounds. width and height are the visible
     * map size in pixels.
     */
    protected int originX = 0;
    protected int originY = 0;
    protected int width;
    protected int height;
    Image overlayImage = null;
    String selectedInfo = null;
    /**
     * 180 degrees, used by lonToX and xToLongitude to shift longitude between the range -180..180
     * and 0..360.
     */
    static Real halfTurn=new Real(180L);
    static Real one = new Real(1L);  
    /**
     * Scratch buffers for drawImageScaled, kept between calls and reallocated only when the
     * requested size changes.
     */
    int[] rgbBuffer = null;
    int[] rowColors = null;
    int[] colMap = null;
    /**
     * Flat pairs of world coordinates, y first and then x, as drawTrack reads them. Reading stops
     * at a -1 entry or at the array end. highlightPoints uses the same layout and is drawn in
     * green.
     */
    public int[] trackPoints = null;
    public int[] highlightPoints = null;
    int unusedCounter = 0;
    long unusedTimestamp = 0;
    public Place selected = null;
    /**
     * Places that selectNeighbor steps through and that zoomToFit frames. setTrack makes this the
     * track's own place Vector.
     */
    public Vector elements = new Vector();

    /**
     * Extra places that pickPlace paints and hit-tests after the places of the active tracks.
     */
    public Vector auxElements = new Vector();
   
    /**
     * World coordinates of the view center. init replaces these defaults before the first paint.
     */
    protected int centerX = 1 << 23;
    protected int centerY = 1 << 23;
    static int defaultTileSize = 128;
    /**
     * Tile edge in screen pixels. paintMap and drawTile step across the screen and align sources
     * by this amount.
     */
    protected static int tileSize = 128;
    /**
     * A shift: one pixel equals 2^zoomLevel world units. 0 is the finest level, and getZoom
     * reports 17 minus this value.
     */
    private int zoomLevel = 1;    
    private Font labelFont;
    public boolean showLatLon = false;
    public boolean showCrosshair = true;
    public boolean showScaleBar = true;
    public boolean labelsVisible = false;
    private MapSource currentSource;
    private String zoomText = "";    
    private final Real meterRatio = new Real(1609347L).div(1000L);
    private String statusMessage = null;       
    public Position gpsPosition = null;
    public Place gpsPlace = null;
    public boolean gpsEnabled;
    /**
     * User-facing zoom that the preview rectangle targets while zooming is true. recenterZoom
     * commits it, and so does run once a second has passed since the last key.
     */
    private int pendingZoom = 16;
    private boolean zooming = false;
    /**
     * Center of the zoom preview rectangle in screen pixels relative to the origin. The arrow keys
     * move it 4 pixels at a time while previewing.
     */
    private int zoomAnchorX;
    private int zoomAnchorY;    
    public boolean useCache = true;
    /**
     * Timestamps polled by run. Zero means nothing is pending.
     */
    private long lastKeyTime = 0;
    private long statusTime = 0;
    /**
     * Place that drawTarget points its arrow and distance at. selectNeighbor sets it to the newly
     * selected place.
     */
    public Place followed = null;
    /**
     * When true, the next key is taken as a menu digit by processKey, and drawMenuLines shows the
     * menu box.
     */
    public boolean awaitingDigit = false;
    /**
     * Flags shown by drawGpsLabels and toggled by menu commands 3 to 5. Panning with the arrow
     * keys clears trackFollow.
     */
    public boolean trackFollow = true;
    public boolean trackRecording = false;
    public boolean trackCircleMode = false;
    private static Font smallFont = null;
    public static Font statusFont = null;
    private static Font labelBoldFont = null;
    /**
     * Static and refreshed from the current font on every paintMap. drawGpsLabels sizes the
     * recording icon with it.
     */
    private static int lineHeight;
  
    private boolean fullScreen = true;    
    /**
     * Tracks whose places are painted, picked and selected. setTrack keeps exactly one track here.
     */
    private Vector activeTracks = new Vector();
    public static int mapCounter = 0;
    public Track currentTrack=null;
    public String trackLabel=null;    
    public boolean showCache = true;
    public int lastIndex = -1;
    /**
     * When non-null, paintMap draws each tile a second time from this source. The normal pass is
     * skipped until this source reports it is loaded.
     */
    private MapSource previewSource = null;
    public Canvas canvas;
    private MenuProvider menuProvider;
    /**
     * Uses a canvas supplied by the caller. The canvas must be set before init, because init reads
     * the size from it.
     */
    public MapScreen (Canvas canvas) {
        this.canvas=canvas;
        init();
    }
    public MapScreen()
    {
        // Creates its own full-screen GameView that is handed this screen, then runs init so width
        // and height come from that canvas.
        canvas=new GameView(this);
        canvas.setFullScreenMode(true);
        init();
    }
    public int getWidth()
    {
        return canvas.getWidth();
    }
    public int getHeight(){
        return canvas.getHeight();
    }
    public Canvas getCanvas()
    {
        return canvas;
    }
    public void repaint(){
        ScreenCanvas.repaintCanvas(canvas);
    }
    public void setMenuProvider(MenuProvider menuProvider){
        this.menuProvider=menuProvider;
    }
    boolean initialized = false;

    /**
     * Sets up the screen once per instance: size, start position, fonts, map sources, the tile
     * loader and the timer thread.
     */
    public void init() 
    {
        // initialized is set only at the end, so any later call does nothing.
        if (!initialized) {           
            width = getWidth();
            height = getHeight();

            this.centerX = 16994944;
            this.centerY = 11543168;

            labelFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            statusFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            labelBoldFont = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD, Font.SIZE_LARGE);
            // Sets Place's static anchor to the horizontal middle and one third of the way down
            // the screen.
            Place.anchorX = width / 2;
            Place.anchorY = height / 3;
            // mapSources is static and shared by all screens, so sources are registered only while
            // it is empty. Index 0 must exist before getMapSource(0) runs on the next line.
            if (mapSources.size() == 0)
                registerSources();
            currentSource =getMapSource(0);
            
            // Attaches this screen to the tile loader and starts it, then starts run on its own
            // thread for the status, zoom and idle timers.
            MapTile.attach(this);
            MapTile.start();
            new Thread(this).start();
            initialized=true;
            setMenuProvider(this);
            showStatus("Use 1 and 3 to zoom/unzoom");
           
        }
    }

    public int getCenterX()
    {
        return centerX;
    }
    public int getCenterY()
    {
        return centerY;
    }
    /**
     * Maps a world x to a canvas x. For example, with originX 0, width 240, centerX 1000,
     * zoomLevel 2 and x 1400, the result is 120 + 400 / 4 = 220. yToScreen works the same way
     * vertically.
     */
    public int xToScreen(int x) {
        return originX + width / 2 + (x - centerX) / (1 << zoomLevel);
    }
    public int yToScreen(int y) {
        return originY + height / 2 + (y - centerY) / (1 << zoomLevel);
    }
   /**
    * Changes only the drawing rectangle, with no repaint. init had filled width and height from
    * the canvas size.
    */
   public void setBounds(int x,int y,int w,int h)
    {
        this.originX=x;
        this.originY=y;
        this.width=w;
        this.height=h;
    }

    /** Returns the current zoom level */
    public int getZoom() {
        return 17 - zoomLevel;
    }

    /** Changes the zoom level */
    public void setZoom(int zoom) {
        // Takes the user-facing zoom and stores its inverse, clamped to 0..17. MapTile is
        // notified only on a real change, and any zoom preview always ends.
        int z = 17 - zoom;
        if (z < 0) {
            z = 0;
        }
        if (z > 17) {
            z = 17;
        }
        if (z != zoomLevel) {
            zoomLevel = z;
            zoomText = "Zoom:" + (17 - zoomLevel);
            MapTile.notifyChanged();
            pendingZoom = 17 - zoomLevel;
        }
        zooming = false;
    }
    boolean running=true;

    /**
     * Timer loop for the screen. It wakes every second until stop clears running.
     */
    public void run() {

        running = true;
        
        while (running) {
            try {

                Thread.sleep(1000);

                // A status message is cleared on the first tick more than a second after
                // showStatus, so it stays visible for one to two seconds.
                if (statusTime != 0 && (System.currentTimeMillis() - statusTime) > 1000) {
                    statusTime = 0;
                    statusMessage = null;
                    repaint();
                }
                // Commits a keyboard zoom once keys have been idle for over a second. setZoom also
                // ends the preview rectangle.
                if (lastKeyTime != 0 && (System.currentTimeMillis() - lastKeyTime) > 1000) {
                    lastKeyTime = 0;
                    if (pendingZoom != getZoom()) {
                        setZoom(pendingZoom);
                    }
                    repaint();
                }

                checkIdle();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
 
   /**
    * Stops the tile loader. The run loop ends after its current one-second sleep.
    */
   public void stop() {
        MapTile.stop();
        running=false;
    }

    public void clearElements() {
        // A new Vector replaces the old one instead of emptying it, because elements may be the
        // same Vector a Track returned from getPlaces.
        elements = new Vector();
        trackPoints = null;
        highlightPoints = null;
        followed = null;
        trackLabel=null;
    }

    /**
     * Returns the place nearest to world point (px, py) whose pixel distance is strictly below
     * area, and can also paint every candidate. The current selection is tried first, and since
     * later places must be strictly closer, a tie keeps it. With testOnly, distances are skipped
     * and the current selection is returned unchanged.
     */
    public Place pickPlace(Graphics g,int px, int py, int pz, int area, boolean testOnly) {
        Place winner = null;
        int best = area;
        int dist;

        if (selected != null) {
            dist = selected.pixelDistanceTo(px, py, pz);
            if (dist < best) {
                winner = selected;
                best = dist;
            }
        }

        Place w;
        Track t;
        for (Enumeration ts = activeTracks.elements(); ts.hasMoreElements();) {
            t = (Track) ts.nextElement();
            for (Enumeration e = t.getPlaces().elements(); e.hasMoreElements();) {
                w = (Place) e.nextElement();
                // Places that have no image yet get this screen as their listener.
                if (w.image == null) {
                    w.setListener(this);
                }
                // A null Graphics, as onPointerPressed passes, makes this a pure hit test with no
                // drawing.
                if (g != null) {
                    w.paint(g, this);
                }

                if (!testOnly) {
                    dist = w.pixelDistanceTo(px, py, pz);
                    if (dist < best) {
                        best = dist;
                        winner = w;
                    }
                }
            }
        }
        Place p;
        for (Enumeration ps = auxElements.elements(); ps.hasMoreElements();) {
            p = (Place) ps.nextElement();
            if (p.image == null) {
                p.setListener(this);
            }
            if (g != null) {
                p.paint(g, this);
            }

            if (!testOnly) {
                dist = p.pixelDistanceTo(px, py, pz);
                if (dist < best) {
                    best = dist;
                    winner = p;
                }
            }
        }
        if (testOnly) {
            winner = this.selected;
        }
        return winner;
    }

    /**
     * Draws one frame in this order: tiles, crosshair, top-left status, tracks, target arrow,
     * places, footer, scale bar, GPS marker, zoom preview, status box, menu, buttons and cache
     * size. Each later item is painted over the earlier ones.
     */
    public void paintMap(Graphics g) {
        // The caller's clip is saved here and restored at the end, since the map clips to its own
        // rectangle.
        int storeX = g.getClipX();
        int storeY = g.getClipY();
        int storeWidth = g.getClipWidth();
        int storeHeight = g.getClipHeight();

        g.setClip(originX, originY, width, height);

        g.setColor(0x808080);
        g.fillRect(originX, originY, width, height);

        lineHeight = g.getFont().getHeight();
        // The footer sits two text lines plus 10 pixels above the bottom. The source name, scale
        // bar and track label stack upward from it.
        int footerY = height - lineHeight - lineHeight - 10;
       
        int scale = (1 << zoomLevel);
        // Pixel coordinates, at the current zoom, of the top-left corner of the view.
        int sourceX = centerX / scale - width / 2;
        int sourceY = centerY / scale - height / 2;

        // The first tile starts partly off-screen. With sourceY 300 and tileSize 128, drawing
        // begins at originY - 44, and drawTile rounds 300 down to 256.
        int y = originY - sourceY % tileSize;
        int tileSourceY = sourceY;
        // do-while loops draw at least one row and one column even when the height or width is
        // zero.
        do {
            int x = originX - sourceX % tileSize;
            int tileSourceX = sourceX;
            do {
                if (previewSource == null || previewSource.isLoaded()) {
                    drawTile(g, x, y, tileSourceX, tileSourceY, zoomLevel, false);
                }
                // Preview pass. The preview source is swapped in for this tile only, and both
                // currentSource and MapTile.forcedSource are restored right after. Every later
                // tile and overlay therefore sees the normal source again.
                if (previewSource != null) {
                    MapTile.forcedSource = previewSource;
                    MapSource oldSource = currentSource;
                    currentSource = previewSource;

                    drawTile(g, x, y, tileSourceX, tileSourceY, zoomLevel, true);
                        
                    MapTile.forcedSource = null;
                    currentSource = oldSource;
                }

                x += tileSize;
                tileSourceX += tileSize;
            } while (x < width);
            y += tileSize;
            tileSourceY += tileSize;
        } while (y < height);

        // Crosshair
        int ch = 20;
        if (showCrosshair) {
            g.setColor(0xff0000);
            g.drawRect(originX + width / 2 - ch / 2, originY + height / 2 - ch / 2, ch, ch);
        }

        // draw top-left summary
        g.setFont(statusFont);

        // The top-left line shows either the count of tiles still queued or a network-disabled
        // notice.
        if (!MapTile.networkDisabled) {
            int t = MapTile.pendingCount();
            if (t > 0) {
                drawText(g, " To load:" + t, 10 + originX, 1 + originY);
            }

        } else {
            drawText(g, "Network disabled", 10 + originX, 1 + originY);
        }
        int tlY = originY + 1 + lineHeight + 2;
        drawText(g, zoomText, 10 + originX, tlY);
        tlY += lineHeight + 1;

        if (showLatLon) {
            drawText(g,"Lon:"+ formatCoord(true, getLongitude(), true),originX, tlY);
            tlY += lineHeight + 1;
            drawText(g,"Lat:"+ formatCoord(false, getLatitude(), true),originX,tlY);
            tlY += lineHeight + 1;            
        }
        Track t;
        // Active track lines are drawn in blue. highlightPoints are drawn afterwards in green, so
        // the highlight lies on top.
        for (Enumeration e = activeTracks.elements(); e.hasMoreElements();) {
            t = (Track) e.nextElement();
            int[] tr = t.getTrack();
            if (tr != null) {                
                drawTrack(g, tr, sourceX, sourceY, scale, 0x0000ff);
                }
        }
        if (highlightPoints != null) {
            drawTrack(g, highlightPoints, sourceX, sourceY, scale, 0x00ff00);
        }

        drawTarget(g);


        boolean stylusPreview=canvas.hasPointerEvents();
        // Picks the place within 20 pixels of the view center. On devices with pointer events
        // testOnly is true, so the current selection, which comes from taps, is kept.
        Place picked = pickPlace(g, centerX, centerY + 0, zoomLevel, ch,stylusPreview);
       
        System.out.println("paint..sel:"+picked);
        // The picked place is painted again on top with its selected style. setSelected ignores
        // null, so when nothing is picked the previous selection remains.
        if (picked != null) {          
            picked.paint(g, this);
            picked.paintSelected(g, this);
            setSelected(picked);
        } else {
            setSelected(null);
        }
        g.setFont(statusFont);
        paintFooter(g, footerY);
        drawGpsLabels(g, footerY);
        int ty = footerY;

        String name = currentSource.getName();

        g.setColor(0xa0a0a0);
        drawText(g,name,1,footerY);

        ty -= lineHeight;

        // Scale bar
        if (showScaleBar) {

            // Chooses a round bar length. If the full width covers 1500 m, sep grows to 1000, nd
            // is 1, sep is halved to 500, and the bar is 240 * 500 / 1500 = 80 pixels for a width
            // of 240, labelled "500 m".
            int mpp = metersPerPixel(width);
            int sep = 1;
            while (mpp / sep > 10) {
                sep *= 10;
            }
            int nd = mpp / sep;
            if (nd > 4) {
                sep *= 2;
            } else if (nd == 1) {
                sep /= 2;
            }

            int sw = width * sep / mpp;
            String units = " m";
            // Lengths of 1000 m or more are shown in km. For example, 2000 becomes "2 km".
            if (sep >= 1000) {
                sep /= 1000;
                units = " km";
            }

            g.setColor(0xffffff);
            g.fillRect(0, ty - 4 + lineHeight, 2 + sw, 5);
            g.setColor(0xff0000);
            g.fillRect(1, ty - 3 + lineHeight, sw, 3);
            
            drawText(g, ""+sep + units,1, ty-4);            
            ty -= lineHeight;
        }
        if (trackLabel != null) {
            drawText(g, trackLabel,1,ty);
            ty -= lineHeight;
        }
       
        if (gpsPosition != null) {
            drawGpsMarker(g, gpsPosition, centerX, centerY, width, height, zoomLevel);
        }


        // Zooming rectangle
        if (zooming) {
            // The rectangle shrinks by 2 raised to the gap between the current and pending levels.
            // At zoomLevel 5 with pendingZoom 14 (level 3), z is 4 and the rectangle is a quarter
            // of the screen. It is drawn twice, one pixel apart, for a shadow.
            int z;
            if (zoomLevel > 17 - pendingZoom) {
                z = 1 << (zoomLevel - (17 - pendingZoom));
            } else {
                z = 1 << (-zoomLevel + (17 - pendingZoom));
            }
            g.setColor(0x000000);
            int w = width / z;
            int h = height / z;
            g.drawRect(originX + zoomAnchorX - 1 - w / 2, originY + zoomAnchorY - 1 - h / 2, w, h);
            g.setColor(0x0fffff);
            g.drawRect(originX + zoomAnchorX - w / 2, originY + zoomAnchorY - h / 2, w, h);
        }

        // Status message
        if (statusMessage != null) {
            drawBoxedText(g, statusMessage, 10, height - 50,
                    0, 0xffffff);
        }

        // Debug info
        if (Util.debugMode) {
            drawText(g, "Mem:" + Runtime.getRuntime().freeMemory(), 0, 90);
        }

        g.setFont(labelFont);

        if(menuProvider!=null)
            drawMenuLines(g,menuProvider.getMenuItems());

        g.setFont(statusFont);
        if(canvas.hasPointerEvents())
            drawButtons(g);
        if (showCache) {
            // Sizes above 900 KB are shown in MB with two decimals. 1536 KB gives hundredths 50
            // and "1.50 Mb", and 1100 KB gives 7 and "1.07 Mb" through the ".0" branch.
            int szInK = MapTile.cacheBytes / 1024;
            String txt = "";
            if (szInK > 900) {
                int hundredths = (szInK * 100 / 1024) % 100;
                txt = "" + (szInK / 1024) + (hundredths < 10 ? ".0" : ".") + hundredths + " Mb";
            } else {
                txt = "" + szInK + " Kb";
            }
            drawText(g, txt, 10, tlY);
            tlY += lineHeight + 1;

        }
        g.setClip(storeX, storeY, storeWidth, storeHeight);
    }
    /**
     * Called by paintMap with the footer y. Here it draws nothing, and a subclass can override it.
     */
    public void paintFooter(Graphics g,int y){

    }
 
    /**
     * Builds the GPS indicator from the right edge leftward: "GPS", then "TRACK/" before it when
     * following, then, while recording, the recorded point count with a circle or triangle icon.
     */
    public void drawGpsLabels(Graphics g, int y) {
        int x = getWidth() - 10;
        if (gpsEnabled) {
            String txt = "GPS";
            int w = g.getFont().stringWidth(txt);
            drawText(g, txt, x - w, y);
            x -= w;
            if (trackFollow) {
                txt = "TRACK/";
                w = g.getFont().stringWidth(txt);
                drawText(g, txt, x - w, y);
                x -= w;
                x -= 4;
            }
            if (trackRecording) {
                g.setColor(0xff0000);
                g.drawString(Track.pointCount + "" , x - lineHeight - 6, y, Graphics.TOP | Graphics.RIGHT);

                // Circle mode is toggled by menu command 5 while recording. Otherwise a triangle
                // is drawn.
                if (trackCircleMode) {
                    g.fillRoundRect(x - lineHeight - 4, y, lineHeight, lineHeight, 5, 5);
                    g.setColor(0);
                    g.drawRoundRect(x - lineHeight - 4, y, lineHeight, lineHeight, 5, 5);
                } else {
                    g.fillTriangle(x - lineHeight - 4, y, x - lineHeight - 4, y + lineHeight, x - 4, y + lineHeight / 2);
                    g.drawLine(x - lineHeight - 4, y, x - lineHeight - 4, y + lineHeight);
                    g.drawLine(x - lineHeight - 4, y + lineHeight, x - 4, y + lineHeight / 2);
                    g.drawLine(x - lineHeight - 4, y, x - 4, y + lineHeight / 2);
                }
            }
        }
    }

    /**
     * Returns how many meters widthInPixels pixels cover. pi * 6378000 / 2^24 is meters per world
     * unit at the equator, since 2^25 units span the whole circumference. That value is scaled by
     * the cosine of the latitude and by 2^zoomLevel units per pixel.
     */
    public int metersPerPixel(int widthInPixels) {
        return (int) Real.pi.mul(6378000L).div(16777216L).mul(Real.cosine(Real.toRadians(yToLatitude(centerY + zoomLevel * (height / 2))))).mul((1 << zoomLevel) * widthInPixels).toLong();
    }

    /** Approximates the length of the vector (dx, dy) without a square root. */
    int approxDistance(int dx, int dy) {
        long k = 179L;
        if (dx < 0) {
            dx = -dx;
        }
        if (dy < 0) {
            dy = -dy;
        }
        // Takes the smaller of 256 * max and 179 * (dx + dy), then multiplies by (256 + 98) / 512,
        // because 65536 / 666 is 98 in integer math. For dx 3 and dy 4 this gives min(1024, 1253)
        // * 354 / 512 = 708. For dx 100 and dy 0 it gives 12376.
        long maxScaled = (dx > dy ? dx : dy) << 8;
        long sumScaled = (dx + dy) * k;
        return (int) ((maxScaled < sumScaled ? maxScaled : sumScaled) * (256L + 65536L / (1024L - 2L * k)) / 512L);
    }

    /**
     * Draws a polyline as filled quads, two triangles per segment, whose half-width comes from k /
     * d. A horizontal 100-pixel segment has d 12376 and is offset 100 * 512 / 12376 = 4 pixels on
     * each side.
     */
    public void drawTrack(Graphics g, int[] track, int sourceX, int sourceY, int scale, int color) {
        int x = 0, y = 0, lx = 0, ly = 0;
        int xda, yda;

        g.setColor(color);
        int d, k;
        for (int i = 0; i < track.length && track[i] != -1; i += 2) {
            
            // Converts world units to pixels relative to the view's top-left corner. The pair
            // stores y at i and x at i + 1.
            x = track[i + 1] / scale - sourceX;
            y = track[i] / scale - sourceY;
            if (i > 0) {
                d = approxDistance(lx - x, ly - y);
                // Repeated points give d 0. Using 256 instead avoids dividing by zero.
                if (d == 0) {
                    d = 256;
                }

                k = 512;
                // Halves d and k together, keeping their ratio, so the products in the next lines
                // stay small when d is very large.
                while (d > 65536 && k > 1) {
                    d = d >> 1;
                    k = k >> 1;
                }
                // (xda, yda) is perpendicular to the segment direction, giving the line its
                // thickness.
                xda = (y - ly) * k / d;
                yda = (-(x - lx)) * k / d;

                
                g.fillTriangle(lx - xda, ly - yda, x - xda, y - yda, x + xda, y + yda);
                g.fillTriangle(lx - xda, ly - yda, lx + xda, ly + yda, x + xda, y + yda);

            }
            lx = x;
            ly = y;
        }
    }

    /**
     * Centers the text horizontally on the screen inside a rounded box two pixels larger on each
     * side. The x argument does not affect the position.
     */
    protected void drawBoxedText(Graphics g, String text, int x, int y, int fcol, int bcol) {
        int width = g.getFont().stringWidth(text);
        int height = g.getFont().getHeight();
        int left = (getWidth() - width) / 2;
        g.setColor(bcol);
        g.fillRoundRect(left - 2, y - 2, width + 4, height + 4, 5, 5);
        g.setColor(fcol);
        g.drawRoundRect(left - 2, y - 2, width + 4, height + 4, 5, 5);

        g.drawString(text, left, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Enlarges a sourceScale-square region of img at (sourceX, sourceY) to pixels x pixels by
     * nearest neighbour, one row at a time with drawRGB.
     */
    void drawImageScaled(Graphics g, Image img, int destX, int destY, int sourceX, int sourceY, int sourceScale, int pixels) {
        if (Util.debugMode) {
            System.out.println("size:" + sourceX + " " + sourceY + " " + sourceScale);
        }
        int v;

        // Images only one pixel wide are skipped.
        if (img.getWidth() == 1) {
            return;
        }

        if (rgbBuffer == null || rgbBuffer.length != sourceScale) {
            rgbBuffer = new int[sourceScale];
        }

        if (rowColors == null || rowColors.length != pixels) {
            rowColors = new int[pixels];
        }
        if (colMap == null || colMap.length != pixels) {
            colMap = new int[pixels];
        }

        // Maps each output column to a source column. With sourceScale 32 and pixels 128,
        // colMap[i] is i / 4, so each source pixel becomes 4 output pixels wide.
        for (int i = 0; i < pixels; i++) {
            colMap[i] = (i * sourceScale / pixels) % sourceScale;

        }


        int frow = -1;

        for (int y = 0; y < pixels; y++) {
            // Rows outside the map height are skipped.
            if (destY + y >= 0 && destY + y < height) {

                v = sourceY + y * sourceScale / pixels;
                // Rows that map to the same source row reuse the last read, so with the 32-to-128
                // case each source row is read once for 4 output rows.
                if (v != frow) {
                    img.getRGB(rgbBuffer, 0, sourceScale, sourceX, v, sourceScale, 1);
                    frow = v;
                    for (int i = 0; i < pixels; i++) {
                        rowColors[i] = rgbBuffer[colMap[i]];

                    }
                }
                try {
                    // A negative destX is clipped by starting -destX entries into the row and
                    // drawing that many fewer pixels.
                    if (destX < 0) {
                        g.drawRGB(rowColors, -destX, pixels, 0, destY + y, pixels + destX, 1, false);
                    } else {
                        g.drawRGB(rowColors, 0, pixels, destX, destY + y, pixels, 1, false);
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Draws the tile containing pixel (sourceX, sourceY) at zoom level zoom with its top-left at
     * (x, y). When ghost is true (the preview pass), no placeholder or "NOT AVAILABLE" overlay is
     * drawn.
     */
    private void drawTile(Graphics g, int x, int y, int sourceX, int sourceY, int zoom, boolean ghost) {

        // Rounds down to the tile's own corner. For example, 300 becomes 256.
        sourceX = sourceX - (sourceX % tileSize);
        sourceY = sourceY - (sourceY % tileSize);
        MapTile t = MapTile.findTile(sourceX, sourceY, zoom, currentSource, tileSize);
        MapTile org = t;
        MapTile u;

        int sx = 0, sy = 0;
        int sz = tileSize;

        int cZoom = zoom;

        int cx = sourceX;
        int cy = sourceY;

        if (useCache) {

            // Fall back to a lower zoom level tile and scale it up
            while ((t == null || t.image == null) && cZoom < 17 && sz > 1) {

                cZoom++;
                int nx = cx / 2, ny = cy / 2;

                sx = (sx) / 2 + nx % tileSize;
                sy = (sy) / 2 + ny % tileSize;

                cx = nx / tileSize * tileSize;
                cy = ny / tileSize * tileSize;
                u = MapTile.findOrLoadTile(cx, cy, cZoom, currentSource, tileSize, false);
                if (u != null) {
                    t = u;
                }
                sz = sz / 2;
            }
            
            // The scaled coarser image is used only when the exact tile has no image of its own.
            if (org.image == null && t != null && t.image != null) {

                drawImageScaled(g, t.image, x, y, sx, sy, sz, tileSize);
                t.state = 1;
                return;
            }
        }

        if (t != null && t.image != null) {
            g.drawImage(t.image, x, y, Graphics.TOP | Graphics.LEFT);
            if (Util.debugMode) {
               drawText(g, MapTile.tileList.size()+"", x, y);
            }

            // State 4 tiles get a dark red cover with "NOT AVAILABLE" in the normal pass.
            if (t.state == 4 && !ghost) {
                g.setColor(0x800000);
                g.fillRect(x, y, tileSize, tileSize);

                drawText(g, "NOT AVAILABLE", x + 50, y + tileSize / 2);
            }
            if (Util.debugMode && t.errorText != null) {
                g.setColor(0xff0000);
                g.drawString(t.errorText, x, y + 10, Graphics.TOP | Graphics.LEFT);
                g.drawString("id:" + t.tileId + " " + t.state, x, y + 20, Graphics.TOP | Graphics.LEFT);
            }

        } else if (!ghost) {
            g.setColor(255, 255, 255);
            g.fillRect(x, y, tileSize, tileSize);

            g.setColor(255, 0, 0);
            g.drawLine(x, y, x + tileSize, y + tileSize);
            g.drawLine(x, y + tileSize, x + tileSize, y);
            g.drawLine(x, y, x + tileSize, y);
            g.drawLine(x, y, x, y + tileSize);
            if (t != null && (t.state == 2)) {

                drawText(g, "Loading...", x + 50, y + tileSize / 2);

            }
        }
    }

    /**
     * Returns val.toString(). The lonOrLat and compact flags do not change the result.
     */
    public static String formatCoord(boolean lonOrLat, Real val, boolean compact) {
        StringBuffer sb = new StringBuffer();
        sb.append(val.toString());
        return sb.toString();
    }

    /**
     * Returns null when nothing is followed, or when the reference point equals the followed
     * place. The reference is the GPS position if known, otherwise the view center. The result is
     * converted to degrees and shifted by pi when dy is negative.
     */
    public Real getBearingVector() {
     
     Real result=null;
     if (followed != null) {
         int refX = centerX;
                int refY = centerY;
                if (gpsPosition != null) {
                    refX = gpsPosition.x;
                    refY = gpsPosition.y;
                }

                Real dy=new Real(refY-followed.y );
                Real dx=new Real(refX-followed.x );             
                
                Real length=Real.sqrt((dx.mul(dx)).add((dy.mul(dy))));
                if(!length.equalTo(new Real(0L))){
                    Real ratio=Real.sine(dx).div(length) ;
                    Real angle=ratio.negate();
                    if (dy.lessThan(0L))
                    {
                        angle=Real.pi.sub(angle);
                    }
                    result= Real.toDegrees(angle);
                }
     }
     return result;
    }

    /**
     * Draws the distance and direction from the GPS position, or from the view center, to the
     * followed place, then paints that place.
     */
    public void drawTarget(Graphics g) {

        if (followed != null) {
            
            int dx = followed.x - centerX;
            int dy = followed.y - centerY;

            if (gpsPosition != null) {

                dx = (followed.x - gpsPosition.x);
                dy = (followed.y - gpsPosition.y);
            }

            // Converts the offset to screen pixels. If both parts become zero, a double blue
            // circle is drawn around the center instead of an arrow.
            dx /= (1 << zoomLevel);
            dy /= (1 << zoomLevel);
            if (dx == 0 && dy == 0) {
                g.setColor(0x0000ff);
                g.drawArc(originX + width / 2 - 20, originY + height / 2 - 20, 40, 40, 0, 360);
                g.drawArc(originX + width / 2 - 19, originY + height / 2 - 19, 38, 38, 0, 360);
            } else {

                int d = (int) Real.sqrt(new Real((dx * dx) + (dy * dy))).toLong();

                int mt = metersPerPixel(d);
                String msg = null;
                String txt;
                // Distances from 2000 m up to 200000 m get one decimal: 12345 m gives fr 3 and
                // "12.3 km". Above that, whole km are shown, and below 2000 m the value is shown
                // in m.
                if (mt > 1999) {
                    if (mt > 200000) {
                        txt = ((mt / 1000) + "");
                    } else {
                        int fr = (mt / 100) % 10;
                        txt = ((mt / 1000) + "." + fr);
                    }
                    msg = "Dist:" + txt + " km";
                } else {
                    msg = ("Dist:" + mt + " m");
                }

                g.setColor(0x000000);
                g.drawString(msg, originX + width / 2 + 1, originY + 40 + 1, Graphics.TOP | Graphics.HCENTER);
                g.setColor(0xffffff);
                g.drawString(msg, originX + width / 2, originY + 40, Graphics.TOP | Graphics.HCENTER);


                int l = 20;
                // The direction is scaled to a 20-pixel vector, so dx 30 and dy 40 (d 50) give xd
                // 12 and yd 16.
                int xd = (dx * l) / d;
                int yd = (dy * l) / d;
                g.setColor(0x0000ff);

                int xi = originX + (width / 2 + xd);
                int yi = originY + (height / 2 + yd);

                int dist = d;
                if (dist == 0) {
                    dist = 1;
                }
                // Pull the arrow closer to the center when the target is near
                if (dist < l * 3) {
                    // The shift is xd * (dist / 20 - 3). At dist 20 it moves the arrow back by 2 *
                    // xd, and at dist 60 or more it does not move it.
                    xi += xd * dist / l - 3 * xd;
                    yi += yd * dist / l - 3 * yd;
                }

                // The shaft half-width is a quarter of the direction vector, the two triangles
                // form the shaft, and the third triangle forms the head. The lines below outline
                // all three in black.
                int wx = xd / 4;
                int wy = yd / 4;
                g.fillTriangle(xi - wy, yi + wx, xi + xd - wy, yi + yd + wx, xi + xd + wy, yi + yd - wx);
                g.fillTriangle(xi - wy, yi + wx, xi + xd + wy, yi + yd - wx, xi + wy, yi - wx);

                int tipX = xi + xd;
                int tipY = yi + yd;
                g.fillTriangle(tipX + xd, tipY + yd, tipX - yd / 2, tipY + xd / 2, tipX + yd / 2, tipY - xd / 2);
                g.setColor(0x000000);

                int bx = tipX - xd;
                int by = tipY - yd;
                g.drawLine(bx - wy, by + wx, bx + xd - wy, by + yd + wx);
                g.drawLine(bx + xd - wy, by + yd + wx, bx + xd - yd / 2, by + yd + xd / 2);
                g.drawLine(bx + 2 * xd, by + 2 * yd, bx + xd - yd / 2, by + yd + xd / 2);
                g.drawLine(bx + 2 * xd, by + 2 * yd, bx + xd + yd / 2, by + yd - xd / 2);
                g.drawLine(bx + xd + wy, by + yd - wx, bx + xd + yd / 2, by + yd - xd / 2);
                g.drawLine(bx + wy, by - wx, bx + xd + wy, by + yd - wx);
                g.drawLine(bx + wy, by - wx, bx - wy, by + wx);
            }
            followed.paint(g, this);

            g.setColor(0xffff00);
        }
    }

    /**
     * Draws the menu lines only while awaitingDigit is set. The box is as wide as the widest line
     * plus 4, as tall as the lines plus 4, and sits one line spacing above the bottom.
     */
    protected void drawMenuLines(Graphics g, String[] lines) {
        if (!awaitingDigit) {

        } else {
            int count = lines.length;
            int maxWidth = 0;

            Font f = g.getFont();
            int spacing = f.getHeight() + 5;
            for (int i = 0; i < count; i++) {
                int w = f.stringWidth(lines[i]);
                if (w > maxWidth) {
                    maxWidth = w;
                }

            }
            maxWidth += 2 + 2;
            int boxHeight = f.getHeight() * count + 4;
            int left = 0;

            g.setColor(0xffffff);
            g.fillRoundRect(left, height - boxHeight - spacing, maxWidth, boxHeight, 6, 6);
            g.setColor(0x00000);
            g.drawRoundRect(left, height - boxHeight - spacing, maxWidth, boxHeight, 6, 6);
            for (int i = 0; i < count; i++) {
                g.drawString(lines[i], left + 2, height - boxHeight - spacing + 2 + i * f.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }
    }
    /**
     * Shown by drawMenuLines. The digit pressed next is passed to handleMenuCommand as a number.
     */
    protected String[] menuItems = new String[]{
        "Extended Menu:",
        "'1' Enable/Dis Lat/Lon",
        "'2' Enable Scale Bar",
        "'3' Center to GPS pos (GPS)",
        "'4' Record (GPS)",
        "'5' Pause",
        "'6' Do not use network",};
    
    public String[] getMenuItems() {
        return menuItems;
    }


    /**
     * Runs menu command num. It returns true only for commands 1 and 2. Command 7 is handled even
     * though it is not listed in menuItems.
     */
    public boolean handleMenuCommand(int num) {
        boolean handled = false;
        switch (num) {
            case 1:
            showLatLon = !showLatLon;
            if (showLatLon) {
                showStatus("Display Lat/Lon");
            } else {
                showStatus("Hide Lat/Lon");
            }
            if (Util.debugMode) {
                MapTile.dumpState();
            }
            
            handled = true;
            break;
            
            case 2:
            showScaleBar = !showScaleBar;
            if (showScaleBar) {
                showStatus("Show scale bar");
            } else {
                showStatus("Remove scale bar");
            }
            handled = true;
            break;
            
            case 3:
            trackFollow = !trackFollow;
            break;
            
            case 4:
            // Stopping a recording saves currentTrack. Starting one creates the new track that
            // saveTrack will later need.
            trackRecording = !trackRecording;
            if (!trackRecording) {
                saveTrack();
            }else{
                currentTrack=Track.create(null, "New Track");
            }
            break;
            
            case 5:
            if (trackRecording) {
                trackCircleMode = !trackCircleMode;
            }
            break;
            
            case 6:
            MapTile.networkDisabled = !MapTile.networkDisabled;
            if (MapTile.networkDisabled) {
                showStatus("Network disabeld");
            } else {
                showStatus("Network enabeld");
            }
            break;
            
            case 7:                
            MapTile.dumpState();
            break;
        }
        return handled;
    }
    public void zoomToFitAll() {
        zoomToFit(100);
    }

    /**
     * Centers the view on the places in elements, or on trackPoints only when elements is empty,
     * and zooms out just far enough for them to fit. marginpc 100 fits the bounds exactly. Despite
     * their names, miny and maxy collect x values, which go to centerX, and minx and maxx collect
     * y values.
     */
    public void zoomToFit(int marginpc) {
        int miny = 0x02000000;
        int minx = 0x02000000;
        int maxy = -0x02000000;
        int maxx = -0x02000000;
        if (elements.size() == 0) {
            if (trackPoints == null) {
                return;
            }
            for (int i = 0; i < trackPoints.length; i += 2) {
                if (trackPoints[i + 1] > maxy) {
                    maxy = trackPoints[i + 1];
                }
                if (trackPoints[i+1] < miny) {
                    miny = trackPoints[i + 1];
                }
                if (trackPoints[i] > maxx) {
                    maxx = trackPoints[i];
                }
                if (trackPoints[i] < minx) {
                    minx = trackPoints[i];
                }
            }
        }
        Place p;
        for (Enumeration e = elements.elements(); e.hasMoreElements();) {
            p = (Place) e.nextElement();
            if (p.x > maxy) {
                maxy = p.x;
            }

            if (p.y > maxx) {
                maxx = p.y;
            }

            if (p.x < miny) {
                miny = p.x;
            }
            if (p.y < minx) {
                minx = p.y;
            }
        }

        centerX = (maxy + miny) / 2;
        centerY = (maxx + minx) / 2;
        // zdx is ten times the world units per pixel needed across the width. For an x span of
        // 240000 on a 240-pixel screen at 100 percent, zdx is 10000 and z_range becomes 1000.
        int zdx = (int) (1000L * (maxy - miny) / (width * marginpc));
        int zdy = (int) (1000L * (maxx - minx) / (height * marginpc));

        int z_range = zdx;
        if (zdy > zdx) {
            z_range = zdy;
        }
        z_range = (z_range + 5) / 10;
        int rz = 0;
        // Picks the smallest level rz with 2^rz at least z_range. For 1000 that is 10, capped at
        // 16, and setZoom(17 - rz) makes zoomLevel equal rz. A zero span gives rz 0, the finest
        // level.
        while ((1 << rz) < z_range) {
            rz++;
        }
        if (rz > 16) {
            rz = 16;
        }

        setZoom(17 - rz);
        if (Util.debugMode) {
            System.out.println("zoomx:" + zdx 
            +" zoomy:" + zdy + " rz:" + rz);
        }

    }

    /**
     * Draws white text over a one-pixel black shadow offset down and right, so it stays readable
     * over any tile.
     */
    public void drawText(Graphics g, String txt, int x, int y) {
        
        g.setColor(0,0,0);
        g.drawString(txt, x+1,y+1, Graphics.TOP | Graphics.LEFT);

        g.setColor(255, 255, 255);
        g.drawString(txt, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Maps longitude to world x: (lon + 180) / 180 * 2^24. Longitude 0 gives 16777216, and 90
     * gives 25165824.
     */
    public static int lonToX(Real lon) {        
        return(int) lon.add(halfTurn).div(180L).mul(256L).mul(65536L).toLong();
    }

    /** Converts a latitude to the 24-bit fixed point map y coordinate. */
    public static int latToY(Real lat) {
        Real sin=Real.sine(Real.toRadians(lat));
        // Near the poles the sine is fixed at -0.99 or 0.99, which keeps the logarithm below
        // finite.
        if(lat.lessThan(-89L))
        {
            sin=new Real(-99L).div(100L);
        }
        if(!lat.lessThan(89L))
        {
            sin=new Real(99L).div(100L);
        }
        
      
        // Mercator: y = (1 - ln((1 + s) / (1 - s)) / 2pi) * 2^24, so the equator is at 2^24 and
        // northern latitudes have smaller y.
        Real y=Real.log(one.add(sin).div((one.sub(sin))));
        y=y.negate().div(Real.twoPi);
        y=y.add(one).mul(1<<24);
        return (int)y.toLong();
    }

    /**
     * Moves the view center to the given position and repaints. The zoom is unchanged.
     */
    public void gotoCoordinate(Real lon, Real lat) {
        if (Util.debugMode) {
            System.out.println("Goto  lon:" + lon + " lat:" + lat);
        }

        centerX = lonToX(lon);
        centerY = latToY(lat);

        repaint();

    }
    public Real getLongitude()
    {
        return xToLongitude(centerX);
    }
    /**
     * Convert from the map's x coordinate to decimal longitude 
     */
    public static Real xToLongitude(int centerX)
    {        
           // Inverse of lonToX: x * 180 / 2^24 - 180, so 16777216 gives 0.
           return new Real(centerX).mul(180L).div(1<<24).sub(halfTurn);
    }
    public Real getLatitude()
    {
        return yToLatitude(centerY);
    }
    /**
     * Without a GPS position, these getters return a zero Real, so expandTemplate always has a
     * value to insert.
     */
    public Real getSpeed()
    {
        return gpsPosition==null?new Real(0L):gpsPosition.x2;
    }    
    public Real getDirection()
    {        
        return gpsPosition==null?new Real(0L):gpsPosition.direction;
    }    
    public Real getAltitude()
    {
        return gpsPosition==null?new Real(0L):gpsPosition.x2;
    }
    /** Converts a 24-bit fixed point map y coordinate to latitude. */
    public static Real yToLatitude(int y)
    {       
        Real b=new Real(1L<<24);
        Real Mx=new Real(y);      
        Real Z=b.div(Real.pi).negate();
        
        // Inverse of latToY: 2 * atan(exp((y - 2^24) / (-2^24 / pi))) - pi / 2. y 2^24 gives 0,
        // and larger y gives southern latitudes.
        return Real.toDegrees(Real.atan(Real.exp(Mx.sub(b).div(Z))).mul(2L).sub(Real.halfPi));
    }
    /**
     * Steps the selection by direction through elements, wrapping at both ends. With no selection
     * it starts at index 0, ignoring direction. The new place is centered and followed, and GPS
     * track following stops.
     */
    public boolean selectNeighbor(int direction) {
        if (elements.size() == 0) {
            return false;
        }
        int selectedPos = 0;
        if (selected != null) {
            selectedPos = elements.indexOf(selected) + direction;
        }
        if (selectedPos >= elements.size()) {
            selectedPos = 0;

        }
        if (selectedPos < 0) {
            selectedPos = elements.size() - 1;
        }

        setSelected((Place) elements.elementAt(selectedPos));
        if (Util.debugMode) {
            System.out.println("new pos:" + selectedPos);
        }

        gotoCoordinate(selected.lon, selected.lat);
        followed = selected;
        if (gpsEnabled) {
            trackFollow = false;
        }

        repaint();

        return true;
    }

    /**
     * The run loop clears the message after about a second.
     */
    public void showStatus(String msg) {
        statusMessage = msg;
        statusTime = System.currentTimeMillis();
        repaint();
    }
    /**
     * Static layout values that drawButtons refreshes on each paint. dragx and dragy hold the last
     * pointer position, so each drag event moves the map by an increment.
     */
    static int buttonHeight = 20;
    static int buttonRightX = 30;
    int dragx = 0;
    int dragy = 0;

    /**
     * Returns the button width for the caller's layout.
     */
    int drawButton(Graphics g, int btNum, String text, int pos, int maxheight) {
        int width = g.getFont().stringWidth(text) + 8;
        // pos is the button's right edge. The left edge and width are stored so buttonAt can
        // hit-test them later.
        int left = pos - (width - 2);
        int top = maxheight;
        g.setColor(0);
        g.fillRoundRect(left, top, width, buttonHeight, 6, 6);
        g.setColor(0xffffff);
        g.drawRoundRect(left, top, width, buttonHeight, 6, 6);
        g.drawString(text, left + width / 2, top, Graphics.TOP | Graphics.HCENTER);
        buttonBounds[btNum][0] = left;
        buttonBounds[btNum][1] = width;
        return width;
    }
    /**
     * Lays out buttons 0 to 4 (X, +, -, M, >) from the right edge leftward with 4-pixel gaps.
     * Their indexes are the cases in onPointerPressed.
     */
    public void drawButtons(Graphics g) {
        g.setFont(MapScreen.statusFont);
        buttonHeight = g.getFont().getHeight();

        buttonRightX = originX + width-4;
        int xBp = buttonRightX;
        int bR = 4+originY;

        int bw = drawButton(g, 0, "X", xBp, bR);
        xBp -= 4 + bw;
        bw = drawButton(g, 1, "+", xBp, bR);
        xBp -= 4 + bw;
        bw = drawButton(g, 2, "-", xBp, bR);
        xBp -= 4 + bw;
        bw = drawButton(g, 3, "M", xBp, bR);
        xBp -= 4 + bw;
        bw = drawButton(g, 4, ">", xBp, bR);
        xBp -= 4 + bw;
    }
    
    int buttonBounds[][] = new int[5][2];

    /**
     * Returns the index of the first button whose horizontal span, ends included, contains x.
     * Returns -1 when y is outside the button row or no span matches.
     */
    int buttonAt(int x, int y) {
        
        if (y < 4 || y > 4 + (buttonHeight)) {
            return -1;
        }
        for (int i = 0; i < buttonBounds.length; i++) {
            if (x >= buttonBounds[i][0] && x <= (buttonBounds[i][0]+buttonBounds[i][1])) {
                return i;
            }
        
        }
        return -1;
    }

    /**
     * Taps on a button run that button's action. Any other tap starts a drag and selects the
     * nearest place within 10 pixels.
     */
    public void onPointerPressed(int x, int y) {
        int tb = buttonAt(x, y);
        switch (tb) {
            case 0:
                fullScreen = !fullScreen;
                canvas.setFullScreenMode(fullScreen);
                if (fullScreen) {
                    showStatus("FullScreen");
                } else {
                    showStatus("Normal");
                }
                break;
            case 1:
                showStatus("Zoom +");
                setZoom(getZoom() + 1);

                break;
            case 2:
                showStatus("Zoom -");
                setZoom(getZoom() - 1);
                break;
            case 3:
                showMapTypes();
                break;
            case 4:
                processKey('0');
                break;
        }
        if (tb == -1) {
            dragx = x;
            dragy = y;
            Place s = selected;
            // Converts the tap from screen pixels to world units around the view center before
            // picking.
            setSelected(pickPlace(null,centerX + (dragx - width / 2) * (1 << zoomLevel),
                    centerY + ( dragy - height / 2) * (1 << zoomLevel), 
                    zoomLevel, 10, false));
            // Reached when the tap left the selection unchanged. Because setSelected ignores null,
            // this includes taps on empty map.
            if (s == selected) {
                boolean open=true;
                Track t;
                for (Enumeration e = activeTracks.elements(); e.hasMoreElements();) {
                    t = (Track) e.nextElement();
                    if (t.places.contains(selected)) {
                        System.out.println("fire opened");
                        // A track that opens the place stops the listener notification below.
                        open = !t.tryOpen(selected);
                    }
                }
                if(selected!=null & open)
                  notifyListeners(selected);
            }
        }

        repaint();
    }
  

    int lastCenterX = -1;
    int lastCenterY = -1;
    int lastZoom = 0;
    long idleSince = 0;

    /**
     * Called each second by run. When the center and zoom have stayed the same for over 3 seconds,
     * active tracks in state 1 are loaded and listeners get onMapIdle. idleSince is then zeroed,
     * so this fires once per still period and only after some movement has set idleSince.
     */
    protected void checkIdle() {
        if (centerX == lastCenterX && centerY == lastCenterY && lastZoom == zoomLevel) {
            if (idleSince != 0 && System.currentTimeMillis() - idleSince > 3 * 1000) {
                idleSince = 0;
                Track t;
                for (Enumeration e = activeTracks.elements(); e.hasMoreElements();) {
                    t = (Track) e.nextElement();
                    if (t.state == 1) {
                        t.load(this);
                    }
                }
                notifyIdle();
            }
        } else {
            idleSince = System.currentTimeMillis();
        }
        lastCenterX = centerX;
        lastCenterY = centerY;
        lastZoom = zoomLevel;
    }

    /**
     * Ignores null and the current selection. Otherwise it records the place and tells each active
     * track that contains it.
     */
    protected void setSelected(Place p) {
        if (p != selected && p != null) {
            selected = p;
            Track t;
            for (Enumeration e = activeTracks.elements(); e.hasMoreElements();) {
                t = (Track) e.nextElement();
                if (t.places.contains(p)) {
                    t.select(p);
                }
            }
        }
    }

    /**
     * Moves the center against the finger. A 10-pixel drag to the right at zoomLevel 3 lowers
     * centerX by 80.
     */
    public void onPointerDragged(int x, int y) {
        if (Util.debugMode) {
            System.out.println("dragged:" + x + " " + y);
        }

        int xr = x - dragx;
        int yr = y - dragy;

        centerX -= xr * (1 << zoomLevel);
        centerY -= yr * (1 << zoomLevel);

        dragx = x;
        dragy = y;

        repaint();

    }
    /**
     * Only the four direction game actions are forwarded. Other keys are dropped here.
     */
    public void keyAction(int key)
    {
        int gameAction=canvas.getGameAction(key);
        if(gameAction==Canvas.LEFT || gameAction==Canvas.RIGHT || gameAction==Canvas.UP || gameAction==Canvas.DOWN)
        {
            handleKey(key);
        }
    }
    /**
     * Listeners can veto the key. The first onKeyPressed returning false stops it.
     */
    public void handleKey(int k) {
        System.out.println("keypressed:" + k);
        if (allowKey(k)) {
            processKey(k);
        }

    }


    
    /**
     * Handles a key in three stages: a pending menu digit, then character keys, then game actions
     * for keys not yet used.
     */
    public void processKey(int k) {
        lastKeyTime = System.currentTimeMillis();

        int g = canvas.getGameAction(k);
        if (Util.debugMode) {
            System.out.println("code :" + k + "(" + (char) k + ") action:" + g);
        }

        int scale = 1 << zoomLevel;
        boolean keyUsed = false;
        // The key is turned into a menu number, so '4' becomes 4. Other keys give numbers that
        // match no menu case.
        if (awaitingDigit) {
            if(menuProvider!=null)
                menuProvider.handleMenuCommand(k - '0');
            awaitingDigit = false;
            repaint();
            return;
        }

        switch (k) {
            case ' ':
            case '5': // Choose map type
                zooming = false;
                showMapTypes();
                keyUsed = true;
                break;
            case 'q':
            case '#':
                showScaleBar = !showScaleBar;
                if (showScaleBar) {
                    showStatus("Show scale bar");
                } else {
                    showStatus("Remove scale bar");
                }
                MapTile.dumpState();
                keyUsed = true;
                break;
            case '3':
            case 'i':
            case '+': // Zoom in
                // Zoom-in keys do not zoom at once. They raise pendingZoom by one per press, up to
                // 17, and show the preview rectangle around the anchor.
                if (getZoom() < 17) {
                    if (!zooming) {
                        zoomAnchorX = width / 2;
                        zoomAnchorY = height / 2;
                        pendingZoom = getZoom();
                    }
                    if (pendingZoom < 17) {
                        pendingZoom++;
                    }
                    zooming = true;
                    showStatus("Zoom in...");
                }
                keyUsed = true;
                break;
            case 'a':
            case 'm':
            // '*' and its aliases do not set keyUsed, so their game action is also handled below.
            case '*':
                awaitingDigit = !awaitingDigit;

                break;
            case '-':
            case 'u': // Zoom out
            case '1':
                // While previewing, zoom-out lowers pendingZoom and ends the preview when it
                // returns to the current zoom. Otherwise it zooms out one step at once.
                if (getZoom() > 1) {
                    if (zooming) {
                        pendingZoom--;
                        if (pendingZoom == getZoom()) {
                            zooming = false;
                        }
                    } else {
                        setZoom(getZoom() - 1);
                    }
                    showStatus("Zoom out...");
                }
                keyUsed = true;
                break;
            case '7':
            case 'o':
                if (selectNeighbor(-1)) {
                    showStatus("Sel previous element...");
                } else {
                    showStatus("No element to select.");
                }
                keyUsed = true;
                break;
            case '9':
            case 'p':
                if (selectNeighbor(1)) {
                    showStatus("Sel next element...");
                } else {
                    showStatus("No element to select.");
                }
                keyUsed = true;
                break;
        }

        if (!keyUsed) {
            if (!zooming) {
                // Arrow keys pan by 20 screen pixels, which is 20 * scale world units, and stop
                // GPS track following.
                switch (g) {
                    case Canvas.UP:
                        centerY -= 20 * scale;
                        trackFollow = false;
                        break;
                    case Canvas.DOWN:
                        centerY += 20 * scale;
                        trackFollow = false;
                        break;
                    case Canvas.LEFT:
                        centerX -= 20 * scale;

                        trackFollow = false;
                        break;
                    case Canvas.RIGHT:
                        centerX += 20 * scale;
                        trackFollow = false;
                        break;
                    case Canvas.FIRE:

                        System.out.println("fire... currentsel:"+selected);
                        Track t;
                        for (Enumeration e = activeTracks.elements(); e.hasMoreElements();) {
                            t = (Track) e.nextElement();
                            if (t.places.contains(selected)) {
                                // If a track opens the selected place, the method returns before
                                // notifying listeners or repainting.
                                if(t.tryOpen(selected)){
                                    return;
                                }

                            }
                        }
                        notifyListeners(selected);
                        break;
                }
            } else {

                // During a zoom preview, the arrows move the preview rectangle and FIRE commits
                // the zoom at it.
                switch (g) {
                    case Canvas.UP:
                        zoomAnchorY -= 4;
                        break;
                    case Canvas.DOWN:
                        zoomAnchorY += 4;
                        break;
                    case Canvas.LEFT:
                        zoomAnchorX -= 4;
                        break;
                    case Canvas.RIGHT:
                        zoomAnchorX += 4;
                        break;
                    case Canvas.FIRE:
                        recenterZoom();
                        break;
                }
            }
        }

        repaint();
    }

    /**
     * Moves the center to the preview anchor before applying the pending zoom. An anchor 20 pixels
     * right of center at zoomLevel 4 adds 320 to centerX.
     */
    public void recenterZoom() {
        zooming = false;
        int scale = 1 << zoomLevel;
        centerX += (zoomAnchorX - width / 2) * scale;
        centerY += ((zoomAnchorY) - height / 2) * scale;
        setZoom(pendingZoom);
    }

    public MapSource getCurrentSource() {
        return currentSource;
    }

    /**
     * MapTile is notified only when the source actually changes.
     */
    public void setCurrentSource(MapSource source) {
        if (source != currentSource) {
            currentSource = source;
            MapTile.notifyChanged();
        }
    }
    Vector listeners = new Vector();

    /**
     * A null place is not reported.
     */
    private void notifyListeners(Place p) {
        if (p != null) {
            for (int i = 0; i < listeners.size(); i++) {
                ((MapEventListener) listeners.elementAt(i)).onPlaceSelected(this,p);
            }
        }
    }

    private void notifyIdle() {
        for (int i = 0; i < listeners.size(); i++) {
            ((MapEventListener) listeners.elementAt(i)).onMapIdle(this);
        }
    }

    private boolean allowKey(int k) {
        for (int i = 0; i < listeners.size(); i++) {
            if (!((MapEventListener) listeners.elementAt(i)).onKeyPressed(this,k)) {
                return false;
            }
        }
        return true;
    }

    /** Draws the GPS position marker, an arrow when a direction is known, else a circle. */
    public void drawMarker(Graphics g, Position p, int x, int y, int color) {
        g.setColor(color);
        if (p.direction != null) {
            g.fillTriangle(x, y, x + p.wingX, y + p.wingY, x + p.tipX, y + p.tipY);
            g.fillTriangle(x, y, x - p.wingY, y + p.wingX, x + p.tipX, y + p.tipY);
            g.setColor(0);
            g.drawLine(x, y, x + p.wingX, y + p.wingY);
            g.drawLine(x, y, x - p.wingY, y + p.wingX);
            g.drawLine(x + p.tipX, y + p.tipY, x - p.wingY, y + p.wingX);
            g.drawLine(x + p.tipX, y + p.tipY, x + p.wingX, y + p.wingY);
        } else {
            // Two arcs one pixel apart give the circle a thicker outline.
            g.drawArc(x - 20, y - 20, 39, 39, 0, 360);
            g.drawArc(x - 20, y - 20, 40, 40, 0, 360);
        }
    }

    /**
     * Places the marker at the GPS position relative to the given center and zoom. A set gpsPlace
     * is drawn instead of the arrow or circle. Otherwise a black copy offset by (-1, 2) sits under
     * a green marker, or under a grey one with a warning box when the fix is not valid.
     */
    public void drawGpsMarker(Graphics g, Position p, int centerX, int centerY, int width, int height, int zoomLevel) {
         int px = width / 2 + (p.x - centerX) / (1 << zoomLevel);
         int py = height / 2 + (p.y - centerY) / (1 << zoomLevel);
      
         g.setColor(0xffffff);
         if (gpsPlace != null) {
            gpsPlace.setLocation(p.lon, p.lat);             
            gpsPlace.paint(g, this);
        } else {
            drawMarker(g, p, px - 1, py + 2, 0x000000);
            if (p.trackValid) {
                drawMarker(g, p, px, py, 0x00ff00);
            } else {
                drawMarker(g, p, px, py, 0x808080);
                drawBoxedText(g, "No valid positionning data", 10, 10,0xff0000, 0xffffff);
            }
        }

        // The x2 value is described in large bold text at the right edge, halfway down, with a
        // one-pixel offset copy.
        if (p.x2 != null) {
            String lText = p.x2.describe();
            g.setColor(0x000000);
            Font f = g.getFont();
            g.setFont(labelBoldFont);
            g.drawString(lText, this.width, this.height / 2, Graphics.BASELINE | Graphics.RIGHT);
            g.setColor(0xffffff);

            g.drawString(lText, this.width - 1, this.height / 2 + 1, Graphics.BASELINE | Graphics.RIGHT);
            g.setFont(f);
        }
    }
 
    /**
     * Requires currentTrack, which menu command 4 creates when recording starts.
     */
    public void saveTrack(){
        
        showStatus("Saving "+Track.pointCount+" datas...");
        currentTrack.save();
    }
    /**
     * Each tile result triggers a full repaint.
     */
    public void onResult(MapTile tile) {
        repaint();
    }
    /**
     * Makes track the only active track. Its points, places and label become the screen's data.
     * The track is loaded first unless it was already active or its state is 0. Then the view
     * either frames it or just repaints.
     */
    public void setTrack(Track track, boolean zoomToFit) {
        clearElements();
        if(!containsTrack(track) && track.state!=0){
            track.load(this);                
        }
        
        activeTracks.removeAllElements();
        trackPoints = track.getTrack();
        elements = track.getPlaces();
        trackLabel=track.label;
        activeTracks.addElement(track);
        if (zoomToFit) {
            zoomToFitAll();
        } else {
            repaint();
        }
    }
    /**
     * Compares by identity, not equals.
     */
    public boolean containsTrack(Track track){
     
        for(Enumeration e=activeTracks.elements();e.hasMoreElements();)
        {
            if(track== e.nextElement() )
            {
                return true;
            }
        }  
        return false;
    }
   
    /**
     * Replaces placeholders in map with values from the current view. The bounding box covers 90
     * percent of the screen: at width 240 and zoomLevel 4 it spans 3456 world units, and the edges
     * are cx minus and plus 1728.
     */
    public String expandTemplate(String map)
    {
                    
        String result=map;
        
        result=Util.replaceWithText(result,"!lat!",getLatitude());
        result=Util.replaceWithText(result,"!lon!",getLongitude());
        result=Util.replaceWithText(result,"!alt!",getAltitude() );
        result=Util.replaceWithText(result,"!dir!",getDirection());
        result=Util.replaceWithText(result,"!speed!",getSpeed());
                       
        int cx=getCenterX();           
        
        int cy=getCenterY();     

        int rd=17-getZoom();
        
        int dxl=width*(1<<rd)*9/10;
        int dxy=height*(1<<rd)*9/10;
        Real minlat=yToLatitude((cy- dxy/2  ));
        Real maxlat=yToLatitude(( cy+ dxy/2 ));
        // A smaller y is further north, so the two latitudes are swapped to keep the min value at
        // or below the max value.
        if (minlat.greaterThan(maxlat)){
            Real t=minlat;
            minlat=maxlat;
            maxlat=t;
        }
        result=Util.replaceWithText(result,"!minlon!",xToLongitude(cx-dxl/2));
        result=Util.replaceWithText(result,"!minlat!",minlat);                       
        result=Util.replaceWithText(result,"!maxlon!",xToLongitude(cx+dxl/2));
        result=Util.replaceWithText(result,"!maxlat!",maxlat);        
        
        int mz=17-zoomLevel;               
        result=Util.replaceWithInt(result,"!zoom!",mz);                     
        result=Util.replaceWithText(result,"[bboxWest]",xToLongitude(cx-dxl/2));
        result=Util.replaceWithText(result,"[bboxSouth]",minlat);                       
        result=Util.replaceWithText(result,"[bboxEast]",xToLongitude(cx+dxl/2));
        result=Util.replaceWithText(result,"[bboxNorth]",maxlat);        
        
        result=Util.replaceWithText(result,"[lookatLon]",getLongitude());
        result=Util.replaceWithText(result,"[lookatLat]",getLatitude());
        result=Util.replaceFirst(result,"[lookatTilt]","0.0");
        result=Util.replaceFirst(result,"[lookatHeading]","0.0");
        result=Util.replaceWithInt(result,"[lookatRange]",2000*(1<<zoomLevel));
           
        return result;
    }
    public List mapTypeList=null;
    /**
     * The list is built on the first call from the sources present then, with Ok, Cancel and this
     * screen as its command listener.
     */
    List getMapTypeList(){
         if(mapTypeList==null){
             mapTypeList  = new List("Choose map type", List.IMPLICIT);
             for(int i=0;i<mapSources.size();i++){
                 MapSource s=(MapSource)mapSources.elementAt(i);
                 mapTypeList.append(s.getName(),null);
             }
             mapTypeList.addCommand(new Command("Ok",Command.ITEM,0));
             mapTypeList.addCommand(new Command("Cancel",Command.EXIT,0));
             mapTypeList.setCommandListener(this);
         }
         return mapTypeList;
    }
    public void showMapTypes(){
        ScreenCanvas.showScreen(Resources.display,getMapTypeList());         
    }
    /**
     * Any command on the list returns to the map. Only Ok or a list selection switches to the
     * source at the chosen index, which matches mapSources order.
     */
    public void commandAction(Command c,Displayable s){
        if(s==mapTypeList)
        {
            ScreenCanvas.showScreen(Resources.display,getCanvas());          
            if(c.getCommandType()==Command.ITEM || c==List.SELECT_COMMAND){
                setCurrentSource((MapSource)mapSources.elementAt(mapTypeList.getSelectedIndex()));
            }
        }
    }
    /**
     * Static, so all screens and MapTile share one ordered list of sources.
     */
    public static Vector mapSources = new Vector();

    public static void addMapSource(MapSource source) {
        mapSources.addElement(source);
    }
    public static MapSource getMapSource(int idx)
    {
       return (MapSource)mapSources.elementAt(idx);
    }
    /**
     * Per-quadrant character sets handed to some sources as quadChars.
     */
    private static char[] satQuadChars = {'q', 'r', 't', 's'};
    private static char[] mapQuadChars = {'0', '1', '2', '3'};

    /**
     * Appends to the shared static list, which MapTile.mapSourceList also references. init runs
     * this for the first MapScreen only. init reads index 0 right after, so the first source added
     * is the default.
     */
    static void registerSources() {
        // Registers seven sources in a fixed order. The order defines the default at index 0 and
        // the indexes used by the map-type list.
        TileSource source = new TileSource();
        source.name = "MicrosoftMap";
        source.quadChars = mapQuadChars;
        source.urlTemplate = "http://r0.ortho.tiles.virtualearth.net/tiles/r!quad!.png?g=1";
        addMapSource(source);

        source = new TileSource();
        source.name = "MicrosoftSat";
        source.urlTemplate = "http://h0.ortho.tiles.virtualearth.net/tiles/h!quad,0123!.jpg?g=1";
        addMapSource(source);

        TileSource googleSource = new TileSource();
        googleSource.name = "GoogleMap";
        googleSource.urlTemplate = "http://mt.google.com/mt?v=" + MapTile.googleVersion + "&x=!x!&y=!y!&zoom=!zoom!";
        addMapSource(googleSource);

        googleSource = new TileSource();
        googleSource.name = "GoogleSat";
        googleSource.quadChars = satQuadChars;
        googleSource.urlTemplate = "http://kh.google.com/kh?v=" + MapTile.satVersion + "&t=t!quad!";
        addMapSource(googleSource);

        source = new TileSource("OpenStreeMap", "http://tile.openstreetmap.org/!z!/!x!/!y!.png");
        addMapSource(source);
        addMapSource(new YahooTileSource());
        YahooTileSource ymapSource = new YahooTileSource();
        ymapSource.name = "YahooSat";
        ymapSource.satellite = true;
        addMapSource(ymapSource);
        MapTile.mapSourceList= mapSources;
    }
}
