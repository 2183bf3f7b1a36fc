/*
 * Static helpers shared by the application. init records the MIDlet, its Display and a small
 * default font, and probes the platform for location, Bluetooth, OBEX and GameCanvas support, so
 * it has to run before showAlert or showError, which use the stored display. The other methods
 * stand alone: logging to the console, an in-memory buffer and an optional stream; image decoding
 * from a stream, with a byte-array fallback that stays on once triggered; splitting, escaping and
 * single replacement in strings; HTML entity decoding, tag stripping and image-source extraction;
 * and nearest-neighbour scaling of an image to a given width.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * A class that separate our Midlet from the target device, dummy static
 * class, should be initialised at beginning by calling Util.init(yourmidlet);
 * This class try to detect at runtime if JSR(s) are available and avoid
 * exception during the run (throwable). Different version of log / display of
 * alert and sometimes fallback in our midlet are available in this class.
 */
public class Util {

    public static String lastMessage = "";
    /**
     * Set once the stream decoder throws; from then on loadImage reads each stream into a byte
     * array first.
     */
    public static boolean streamImageFallback = false;
    /**
     * Enables per-piece tracing in explodeOn.
     */
    public static boolean debugMode = false;
    public static boolean gameCanvasAvailable = true;
    public static boolean traceEnabled = true;

    /**
     * Grows with every log call and is never trimmed here; messages are appended with no
     * separator.
     */
    public static StringBuffer logBuffer = new StringBuffer();
    public static boolean locationSupported = false;
    public static boolean bluetoothSupported = false;
    public static boolean obexSupported = false;
    public static boolean networkReady = false;
    public static Display display;

    public static Font defaultFont;
    /**
     * Null unless assigned elsewhere; when set, log also writes each message followed by a
     * newline.
     */
    static OutputStream logStream = null;
    public static MIDlet midlet;

    /**
     * Check if a given class is present in the CLASSPATH/
     *
     * @param className
     *            A full path to class (ex:javax.bluetooth.LocalDevice)
     * @return True if the class can be loaded.
     */
    public static boolean isClassAvailable(final String className) {
        boolean available = false;
        try {
            // Any Throwable counts as unavailable, so a NoClassDefFoundError or a security error
            // on a device without the API gives false.
            Class.forName(className);
            available = true;
        } catch (Throwable t) {
            // nothing
        }
        return available;
    }

    /**
     * Check if given property is set in the Properties of Vm
     *
     * @param propertyName
     *            Something like : microedition.platform
     * @return True is property is set.
     */
    public static boolean isPropertySet(final String propertyName) {
        boolean value = false;
        // Only presence matters; any non-null value counts as set.
        if (System.getProperty(propertyName) != null) {
            value = true;
        }
        return value;
    }

    /**
     * Show alert with a title, message with the given optionnal type
     *
     * @param titre
     * @param message
     * @param type
     */
    public static void showAlert(final String titre, final String message,
            final AlertType type, final int timeout) {
        Alert alerte = new Alert(titre, message, null, type);
        alerte.setTimeout(timeout);
        // If an alert is already current, the new one is dropped, so a burst of errors shows only
        // the first. Otherwise the screen that was current comes back when the alert is dismissed.
        if (!(ScreenCanvas.getCurrentDisplayable(display) instanceof Alert)) {
            display.setCurrent(alerte, ScreenCanvas.getCurrentDisplayable(display));
        }
    }

    /**
     * Must be used once on startup, initialise all utility functions like
     * midlet with display, display's with Font, etc... check if class/property
     * are set. should be first call before anything.
     */
    public static boolean init(final MIDlet midlet) {
        Util.midlet = midlet;
        display = Display.getDisplay(Util.midlet);
        // Location support is read from a system property; the other three checks depend on
        // whether a class loads.
        locationSupported = isPropertySet("microedition.location.version");
        System.out.println("JSR179 availibility:" + locationSupported);

        bluetoothSupported = isClassAvailable("javax.bluetooth.LocalDevice");
        obexSupported = isClassAvailable("javax.obex.ServerRequestHandler");
        gameCanvasAvailable = isClassAvailable("javax.microedition.lcdui.game.GameCanvas");
        defaultFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
        // The return value reports only GameCanvas support.
        return gameCanvasAvailable;
    }

    public static void log(String text) {
        System.out.println(text);

        logBuffer.append(text);
        if (logStream != null) {
            try {
                logStream.write((text + "\n").getBytes());
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }

        }

    }

    public static Image loadImage(InputStream strm) {
        Image img = null;
        byte ret[] = null;
        // Fallback path: the whole stream is copied byte by byte and decoded from the array; on
        // failure it prints how many bytes were read and returns null.
        if (streamImageFallback) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try {
                int i;
                while ((i = strm.read()) != -1) {
                    output.write(i);
                }
                ret = output.toByteArray();
                return Image.createImage(ret, 0, ret.length);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("CA MERDE... length:" + output.size());
            }
        } else {
            try {
                // The first IOException switches the flag for later calls only; this call still
                // returns null, and the stream is not read again.
                img = Image.createImage(strm);
            } catch (java.io.IOException e) {
                // CA MERDE ?
                streamImageFallback = true;
                System.out.println("GOT AN EXCEPTION DURING createImage with Stream, falling back to old mode");
            }
        }
        return img;
    }

    public static String[] explode(String adr) {

        return explodeOn(adr, '!');
    }

    public static String[] explodeOn(String adr, char token) {

        int offset = 0;
        Vector strings = new Vector();

        // Each pass takes the text up to the next token; when none is left, idx is -1, offset
        // becomes 0 and the loop ends. E.g. "a!b!" split on '!' gives "a", "b" and a final empty
        // string, and an empty input gives one empty string.
        do {
            int idx = adr.indexOf(token, offset);
            String sub = "";
            if (idx != -1) {
                sub = adr.substring(offset, idx);
            } else {
                sub = adr.substring(offset);
            }
            if (debugMode) {
                System.out.println("----------Explode:" + sub);
            }
            offset = idx + 1;
            strings.addElement(sub);
        } while (offset != 0);

        String[] str = new String[strings.size()];
        for (int i = 0; i < str.length; i++) {
            str[i] = (String) strings.elementAt(i);
        }

        return str;

    }

    public static void showError(Exception e) {
        e.printStackTrace();
        // The alert waits for dismissal and is dropped if another alert is already showing.
        Util.showAlert("ERROR", e.toString(), AlertType.ALARM, Alert.FOREVER);
    }

    public static Image drawScaled(Graphics g, int left, int top, Image src,
            int newW) {

        return drawScaledAlpha(g, left, top, src, newW, false);
    }

    public static Image drawScaledAlpha(Graphics g, int left, int top,
            Image src, int newW, boolean alpha) {
        int w = src.getWidth();
        int h = src.getHeight();

        int nW = newW;
        // The height keeps the aspect ratio with integer division, e.g. 200x100 scaled to width 50
        // gives height 25; the source width must not be zero.
        int nH = (src.getHeight() * newW) / src.getWidth();
        Image image = null;
        // Without a target Graphics, a new mutable image of the scaled size is drawn at 0,0 and
        // returned; with one, drawing goes to it and null is returned.
        if (g == null) {
            image = Image.createImage(nW, nH);
            g = image.getGraphics();
            left = 0;
            top = 0;
        }
        int srcM[] = new int[w];
        int dstM[] = new int[nW];
        int lineMap[] = new int[nW];
        for (int j = 0; j < nW; j++) {
            // Nearest source column for each target column; in the 200-to-50 example, target
            // column j reads source column 4j.
            lineMap[j] = (j * w) / nW;
        }
        int lastY = -1;
        for (int y = 0; y < nH; y++) {
            int srcy = (y * h) / nH;
            // A source row is fetched and remapped only when it changes, so rows repeated by
            // upscaling reuse dstM.
            if (srcy != lastY) {
                src.getRGB(srcM, 0, w, 0, srcy, w, 1);
                lastY = srcy;
                for (int m = 0; m < nW; m++) {
                    dstM[m] = srcM[lineMap[m]];
                }
            }
            // Each target row is drawn as a strip one pixel high; alpha is passed as drawRGB's
            // processAlpha flag.
            g.drawRGB(dstM, 0, nW, left, top + y, nW, 1, alpha);
        }
        return image;
    }

    public static String escapeUrl(String url) {

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);

            switch (c) {
                case ' ':
                case '?':
                case '(':
                case ')':
                case '@':
                case '&':
                case ':':
                    // Each listed character becomes % followed by its lowercase hex code, e.g. ' '
                    // becomes %20 and ':' becomes %3a; '%' and all other characters pass through
                    // unchanged.
                    sb.append("%" + Integer.toHexString(c));
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String replaceWithInt(String where, String str,
            int replacement) {

        // Only the first occurrence is replaced, and the text is returned as it is when str is
        // absent; the same holds for the two methods below.
        int idx = where.indexOf(str);
        if (idx != -1) {
            return where.substring(0, idx) + Integer.toString(replacement)
            + where.substring(idx + str.length());
        }
        return where;

    }

    public static String replaceFirst(String text, String pattern,
            String replacement) {

        int idx = text.indexOf(pattern);
        if (idx != -1) {
            return text.substring(0, idx) + replacement
            + text.substring(idx + pattern.length());
        }
        return text;
    }

    public static String replaceWithText(String where, String str,
            Real replacement) {
        int idx = where.indexOf(str);

        if (idx != -1) {
            // The Real becomes text through string concatenation, so its toString decides the
            // format.
            return where.substring(0, idx) + replacement
            + where.substring(idx + str.length());
        }
        return where;
    }

    /**
     * Entities are matched by prefix, so "&ampx;" also becomes "&". Any other entity is dropped.
     * An '&' with no later ';' returns the whole input unchanged.
     */
    public static String unescapeHtml(String text) {
        if (text == null) {
            return null;
        }
        if (text.indexOf('&') == -1) {
            return text;
        }
        int offset = 0;
        StringBuffer sb = new StringBuffer();
        int idx;
        do {
            idx = text.indexOf('&', offset);
            if (idx == -1) {
                sb.append(text.substring(offset));
            } else {
                sb.append(text.substring(offset, idx));

                // The entity runs from '&' to the next ';', e.g. "a &lt; b" becomes "a < b", and
                // offset then moves past the ';'.
                int endIdx = text.indexOf(';', idx);
                if (endIdx == -1) {
                    return text;
                }
                String subst = text.substring(idx, endIdx);
                String target = "";
                // No tested prefix is a prefix of another, so at most one test sets target.
                if (subst.startsWith("&#39")) {
                    target = "'";
                }
                if (subst.startsWith("&amp")) {
                    target = "&";
                }
                if (subst.startsWith("&lt")) {
                    target = "<";
                }
                if (subst.startsWith("&quot")) {
                    target = "\"";
                }
                if (subst.startsWith("&gt")) {
                    target = ">";
                }
                if (subst.startsWith("&hellip")) {
                    target = "...";
                }
                sb.append(target);
                offset = endIdx + 1;
            }
        } while (idx != -1);

        return sb.toString();
    }

    public static String stripTags(String text) {
        if (text == null) {
            return null;
        }

        StringBuffer sb = new StringBuffer();
        boolean keep = true;
        // Text with no '<' skips the scan and is only unescaped.
        if (text.indexOf('<') == -1) {
            return unescapeHtml(text);
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Everything from '<' through the next '>' is dropped, and a '<' with no closing '>'
            // drops the rest of the text. Entities are decoded after stripping, so "&lt;b&gt;"
            // survives as the text "<b>".
            if (c == '<') {
                keep = false;
            } else if (c == '>') {
                keep = true;
            } else if (keep) {
                sb.append(c);
            }
        }
        return unescapeHtml(sb.toString());
    }

    public static String extractImageSrc(String in) {
        String ret = null;
        if (in == null) {
            return null;
        }
        // Only the first "<img" is used, and the src=" taken is the first one anywhere after it;
        // the value runs to the next double quote.
        int idx = in.indexOf("<img");

        if (idx != -1) {
            int start = in.indexOf("src=\"", idx);
            if (start != -1) {
                start += 5;
                int end = in.indexOf("\"", start + 1);
                if (end != -1) {
                    ret = in.substring(start, end);
                    System.out.println("Found:" + ret);
                }
            }
        }
        return ret;
    }

    public static Real toReal(final String value) {
        // Parsed in base 10.
        return Real.parse(value, 10);
    }
}
