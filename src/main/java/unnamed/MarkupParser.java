/*
 * Reads the whole input into one string when the parser is made, then next() walks it with one
 * cursor and returns a code for text, a start tag, an end tag, or the end of input. readStartTag
 * parses a start tag and fills the shared attribute vectors. For a self-closing tag it sets
 * pendingEnd, so the following call gives the matching end tag. Text and attribute values pass
 * through decode, which replaces the references that entity knows. The getters read the fields set
 * by the latest next() and answer only for their own event kinds.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

/**
 * Pull parser for HTML-like markup (see PullParser for the events). The whole input is read when
 * the parser is made. Comments, doctype and processing instructions are skipped; an empty tag
 * gives a start and an end tag. The XML entities and numeric character references are decoded in
 * text and attribute values; other entities (such as &nbsp;) stay as written. In relaxed mode an
 * attribute without a value takes its name as value.
 */
public class MarkupParser implements PullParser {

    /**
     * Read while a start tag is parsed, so it affects only tags parsed after it is set; when
     * false, an attribute without a value gets the empty string.
     */
    public boolean relaxed;

    private final String text;
    /**
     * Each next() starts reading here and leaves the cursor just past what it consumed; it never
     * moves backward.
     */
    private int pos;
    /**
     * Stays 0 until the first call to next().
     */
    private int event = 0;
    private String name;
    private String content;
    private final Vector attrNames = new Vector();
    private final Vector attrValues = new Vector();
    /**
     * The following next() returns the end event at once, without moving pos and with the name
     * kept from the start tag.
     */
    private boolean pendingEnd;

    public MarkupParser(Reader reader, boolean processNamespaces) throws IOException {
        StringBuffer sb = new StringBuffer();
        char[] buf = new char[1024];
        int n;
        while ((n = reader.read(buf)) != -1) {
            sb.append(buf, 0, n);
        }
        text = sb.toString();
    }

    public int getEventType() {
        return event;
    }

    public int next() {
        // Cleared on every call, so the getters never report data from an earlier event.
        attrNames.removeAllElements();
        attrValues.removeAllElements();
        content = null;
        if (pendingEnd) {
            pendingEnd = false;
            return event = 3;
        }
        name = null;
        while (pos < text.length()) {
            if (text.charAt(pos) != '<') {
                // Text runs up to the next '<', or to the end of the input.
                int end = text.indexOf('<', pos);
                if (end < 0) {
                    end = text.length();
                }
                content = decode(text.substring(pos, end));
                pos = end;
                return event = 4;
            }
            if (text.startsWith("<!--", pos)) {
                // An unterminated comment moves the cursor to the end of the input, so the loop
                // exits and the end-of-input code is returned.
                pos = skipPast("-->", pos + 4);
            } else if (text.startsWith("<!", pos) || text.startsWith("<?", pos)) {
                pos = skipPast(">", pos + 2);
            } else if (text.startsWith("</", pos)) {
                int end = skipPast(">", pos + 2);
                // end is past the '>' unless the tag is unterminated, in which case the last
                // character is kept; for example, "</b >" gives the name "b" after trim.
                name = text.substring(pos + 2, end - (text.charAt(end - 1) == '>' ? 1 : 0)).trim();
                pos = end;
                return event = 3;
            } else if (pos + 1 < text.length() && isNameChar(text.charAt(pos + 1))) {
                pos = readStartTag(pos + 1);
                return event = 2;
            } else {
                // a lone '<' is text
                int end = text.indexOf('<', pos + 1);
                if (end < 0) {
                    end = text.length();
                }
                // Searching from pos + 1 keeps the '<' in the text: "a < b" gives "a " and then "<
                // b".
                content = decode(text.substring(pos, end));
                pos = end;
                return event = 4;
            }
        }
        // Later calls keep returning this code, because pos stays at the end.
        return event = 1;
    }

    private int skipPast(String marker, int from) {
        int i = text.indexOf(marker, from);
        // A missing marker gives text.length(), which ends parsing.
        return i < 0 ? text.length() : i + marker.length();
    }

    private static boolean isNameChar(char c) {
        // These Character tests also accept non-ASCII letters and digits.
        return Character.isDigit(c) || Character.isLowerCase(c) || Character.isUpperCase(c)
                || c == '_' || c == ':' || c == '-' || c == '.';
    }

    private int skipSpace(int i) {
        // Every character at or below the space, control characters included, counts as
        // whitespace.
        while (i < text.length() && text.charAt(i) <= ' ') {
            i++;
        }
        return i;
    }

    private int readStartTag(int i) {
        int start = i;
        while (i < text.length() && isNameChar(text.charAt(i))) {
            i++;
        }
        name = text.substring(start, i);
        while (true) {
            i = skipSpace(i);
            // An unterminated tag ends here with the name and the attributes read so far.
            if (i >= text.length()) {
                return i;
            }
            char c = text.charAt(i);
            if (c == '>') {
                return i + 1;
            }
            if (c == '/') {
                i++;
                if (i < text.length() && text.charAt(i) == '>') {
                    pendingEnd = true;
                    return i + 1;
                }
                // A '/' that is not followed by '>' is dropped, and scanning goes on.
                continue;
            }
            start = i;
            // An attribute name stops at whitespace, '=', '>' or '/'.
            while (i < text.length() && text.charAt(i) > ' ' && "=>/".indexOf(text.charAt(i)) < 0) {
                i++;
            }
            // Reached only at an '=' with no name before it, as in "<a =x>"; skipping it lets "x"
            // be read as the next name.
            if (start == i) {
                i++;
                continue;
            }
            String attr = text.substring(start, i);
            String value = relaxed ? attr : "";
            i = skipSpace(i);
            if (i < text.length() && text.charAt(i) == '=') {
                i = skipSpace(i + 1);
                if (i < text.length() && (text.charAt(i) == '"' || text.charAt(i) == '\'')) {
                    // A quoted value ends at the same kind of quote; with no closing quote, it
                    // runs to the end of the input.
                    int end = text.indexOf(text.charAt(i), i + 1);
                    if (end < 0) {
                        end = text.length();
                    }
                    value = text.substring(i + 1, end);
                    i = Math.min(end + 1, text.length());
                } else {
                    start = i;
                    // An unquoted value stops only at whitespace or '>', so "<a href=x/>" gives
                    // the value "x/" and no end event.
                    while (i < text.length() && text.charAt(i) > ' ' && text.charAt(i) != '>') {
                        i++;
                    }
                    value = text.substring(start, i);
                }
            }
            attrNames.addElement(attr);
            // Only values are decoded; names are kept as written.
            attrValues.addElement(decode(value));
        }
    }

    private static String decode(String s) {
        int amp = s.indexOf('&');
        if (amp < 0) {
            return s;
        }
        StringBuffer sb = new StringBuffer(s.length());
        int i = 0;
        while (amp >= 0) {
            sb.append(s.substring(i, amp));
            int semi = s.indexOf(';', amp);
            // A reference counts only if a ';' comes at most 10 characters after the '&'. For
            // example, "a &amp; b&x" gives "a & b&x".
            String ref = semi < 0 || semi - amp > 10 ? null : s.substring(amp + 1, semi);
            String rep = ref == null ? null : entity(ref);
            if (rep == null) {
                // An unknown reference keeps its '&', and scanning resumes right after it, so the
                // rest is copied as written.
                sb.append('&');
                i = amp + 1;
            } else {
                sb.append(rep);
                i = semi + 1;
            }
            amp = s.indexOf('&', i);
        }
        sb.append(s.substring(i));
        return sb.toString();
    }

    private static String entity(String ref) {
        if (ref.equals("amp")) return "&";
        if (ref.equals("lt")) return "<";
        if (ref.equals("gt")) return ">";
        if (ref.equals("quot")) return "\"";
        if (ref.equals("apos")) return "'";
        if (ref.startsWith("#")) {
            try {
                // "&#65;" and "&#x41;" both give "A"; the cast keeps only the low 16 bits of the
                // number.
                int code = ref.startsWith("#x") || ref.startsWith("#X")
                        ? Integer.parseInt(ref.substring(2), 16) : Integer.parseInt(ref.substring(1));
                return String.valueOf((char) code);
            } catch (NumberFormatException e) {
                // A malformed number gives null, so decode keeps the reference as written.
                return null;
            }
        }
        return null;
    }

    public String getTagName() {
        return event == 2 || event == 3 ? name : null;
    }

    public String getText() {
        return event == 4 ? content : null;
    }

    public int getAttributeCount() {
        // -1 for any event other than a start tag.
        return event == 2 ? attrNames.size() : -1;
    }

    public String getNameAt(int index) {
        return (String) attrNames.elementAt(index);
    }

    public String getValueAt(int index) {
        return (String) attrValues.elementAt(index);
    }
}
