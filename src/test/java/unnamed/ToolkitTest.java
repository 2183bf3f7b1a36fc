/*
 * Checks the toolkit's building blocks in the headless emulator: how a Container wraps fixed-size
 * items into rows of a given width, that TextUtils.wrap keeps each row inside the width while
 * dropping only blanks and newlines, that Codec writes and reads nested lists with nulls and
 * colour values, and that a node takes its offsets from the style's margins. The display is
 * started once for the whole class.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Layout, text wrapping and storage of the toolkit.
 */
public class ToolkitTest {
    @BeforeClass
    public static void boot() {
        Emu.display();
    }

    /** An item of a fixed content size. */
    static class Box extends Item {
        /**
         * The size that computeSize reports, fixed at construction so each layout position can be
         * worked out by hand.
         */
        final int w, h;

        Box(int w, int h, int flags) {
            super(null, flags | 0x2000, 1, Resources.plainStyle);
            this.w = w;
            this.h = h;
        }

        /**
         * Ignores the first-row width and the space available, so a Box never shrinks or wraps
         * itself.
         */
        protected void computeSize(int first, int avail) {
            contentWidth = w;
            contentHeight = h;
        }
    }

    @Test
    public void wrapLayoutBreaksRows() {
        Container c = new Container(false, Resources.plainStyle);
        Box a = new Box(40, 10, 0), b = new Box(40, 20, 0), d = new Box(40, 10, 0);
        Box e = new Box(10, 10, 0x100), f = new Box(10, 10, 0x200), g = new Box(10, 10, 0);
        c.addItem(a);
        c.addItem(b);
        c.addItem(d);
        c.addItem(e);
        c.addItem(f);
        c.addItem(g);
        // At width 100, a and b (40 each) plus one gap share a row as long as the gap is at most
        // 20; adding d would need 120 plus two gaps, so d wraps. The first row is 20 high, the
        // height of b.
        c.measure(100, 100);
        int gap = c.getGap();
        // a and b share the first row, d does not fit
        assertEquals(0, a.y);
        assertEquals(a.width + gap, b.x);
        assertEquals(0, b.y);
        assertEquals(0, d.x);
        assertEquals(20 + gap, d.y);
        // e starts a row (NEWLINE_BEFORE), f ends it (NEWLINE_AFTER)
        assertEquals(0, e.x);
        // e's row starts below d's 10-high row plus one gap.
        assertEquals(d.y + 10 + gap, e.y);
        assertEquals(e.y, f.y);
        assertEquals(0, g.x);
        // f ends its row, so g starts a new one although its 10 pixels would still fit.
        assertEquals(f.y + 10 + gap, g.y);
    }

    @Test
    public void wrappedRowsFitTheWidth() {
        Font font = Font.getDefaultFont();
        String text = "WWWWW WWWWWW\nWW WWWWWWWWWWW WWWW";
        // the first break falls on a blank; the row after it must count all its characters
        int width = font.stringWidth("WWWWW ") - 1;
        String[] rows = TextUtils.wrap(text, font, width, width);
        // Rows are joined without separators; the check below then compares only the non-blank
        // characters, 28 in this text, with those of the input.
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < rows.length; i++) {
            // The message names the row and its text, so a failure shows which row is too wide.
            assertTrue("row " + i + " '" + rows[i] + "'", font.stringWidth(rows[i]) <= width);
            joined.append(rows[i]);
        }
        // nothing but the blanks and the newline at the breaks is lost
        assertEquals(text.replace(' ', '_').replace("\n", "").replace("_", "").length(),
                joined.toString().replace(" ", "").length());
    }

    @Test
    public void codecRoundTrip() throws Exception {
        ItemList inner = new ItemList();
        inner.add("text");
        inner.add(new Integer(7));
        ItemList list = new ItemList();
        list.add(inner);
        // A null element must come back as null, keeping its place in the list.
        list.add(null);
        list.add(new ColorValue(0x123456));
        // The list still reads back with four elements, but the Box comes back as null.
        list.add(new Box(1, 1, 0));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Codec.write(list, new DataOutputStream(bytes));
        ItemList back = (ItemList) Codec.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(4, back.size());
        ItemList in2 = (ItemList) back.get(0);
        assertEquals("text", in2.get(0));
        assertEquals(new Integer(7), in2.get(1));
        assertNull(back.get(1));
        assertEquals(0x123456, ((ColorValue) back.get(2)).resolveColor());
        assertNull(back.get(3));
    }

    @Test
    public void aNodeTakesItsLeftOffsetFromMarginX() {
        // Both abstract hooks are left empty; only attach is under test.
        BaseNode node = new BaseNode() {
            protected void layoutNode(Item item, int pos, int offset) {
            }

            protected void paintNode(Item item, int offset, int maxWidth, int maxHeight,
                    javax.microedition.lcdui.Graphics g) {
            }
        };
        Style style = new Style();
        style.marginX = 3;
        style.marginY = 5;
        // attach copies marginX to left and marginY to top: 3 and 5 here.
        node.attach(style, 0);
        assertEquals(3, node.left);
        assertEquals(5, node.top);
    }
}
