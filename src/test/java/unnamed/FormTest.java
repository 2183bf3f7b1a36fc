/*
 * Exercises forms drawn through the shared ScreenCanvas in the headless emulator, which
 * Emu.display() boots once for the JVM. Each test builds a form and passes it to show, which waits
 * until the canvas is shown and queued events are delivered. It then drives the form with press or
 * pressAction, and each of those sends a key press and release to the canvas and repaints the form
 * into an off-screen image. Commands that reach the form's listener pile up in got, and JUnit
 * makes a fresh instance for every test, so every test starts with got empty.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Forms shown through the shared ScreenCanvas: focus, scrolling, the painted command menu and
 * where commands go.
 */
public class FormTest {
    static Display display;
    /**
     * Commands delivered to listener, in arrival order, so got.size() and elementAt count only
     * this test's commands.
     */
    final Vector got = new Vector();
    final CommandListener listener = new CommandListener() {
        public void commandAction(Command c, Displayable d) {
            got.addElement(c);
        }
    };

    /**
     * Runs once before any test. Resources.display gets the same Display, so code that reads it
     * works against the emulator.
     */
    @BeforeClass
    public static void boot() {
        display = Emu.display();
        Resources.display = display;
    }

    /**
     * Hands f to the shared canvas, then polls up to 100 times, 20 ms apart (about 2 s), until the
     * canvas reports itself shown.
     */
    static void show(BaseForm f) {
        ScreenCanvas.showScreen(display, f);
        for (int i = 0; i < 100 && !ScreenCanvas.instance.isShown(); i++) {
            Emu.pause(20);
        }
        // let the emulator deliver its pending show/hide events first
        final boolean[] done = new boolean[1];
        // The flag is set only when the emulator runs this runnable; the poll below gives it up to
        // 100 × 10 ms.
        display.callSerially(new Runnable() {
            public void run() {
                done[0] = true;
            }
        });
        for (int i = 0; i < 100 && !done[0]; i++) {
            Emu.pause(10);
        }
        // Confirms the canvas now holds f, then paints once so item positions and heights exist
        // before any key is pressed.
        assertSame(f, ScreenCanvas.getCurrentDisplayable(display));
        paint(f);
    }

    /**
     * Paints into a throwaway image the size of the form; tests call it after each key so
     * positions and offsets read afterwards follow the latest paint.
     */
    static void paint(BaseForm f) {
        f.paint(Image.createImage(f.getWidth(), f.getHeight()).getGraphics());
    }

    /**
     * Sends a full press and release to the shared canvas, as a real key would, then repaints f.
     */
    static void press(BaseForm f, int key) {
        ScreenCanvas.instance.keyPressed(key);
        ScreenCanvas.instance.keyReleased(key);
        paint(f);
    }

    /**
     * Maps a game action such as Canvas.DOWN to the form's key code first, so tests do not depend
     * on the emulator's key numbers.
     */
    static void pressAction(BaseForm f, int action) {
        press(f, f.getKeyCode(action));
    }

    /**
     * Thirty focusable buttons overflow the view; the loop allows up to 60 presses because a press
     * may scroll rather than move focus.
     */
    @Test
    public void keysMoveFocusAndScrollIt() {
        ItemForm form = new ItemForm("focus");
        Command open = new Command("open", Command.ITEM, 1);
        for (int i = 0; i < 30; i++) {
            ButtonItem b = new ButtonItem(null, "item " + i);
            b.setDefaultCommand(open);
            form.addItem(b);
        }
        show(form);
        assertEquals(0, form.items.getIndex());
        // focus moves down; an item below the view is scrolled into view first
        for (int i = 0; i < 60 && form.items.getIndex() < 29; i++) {
            pressAction(form, Canvas.DOWN);
        }
        assertEquals(29, form.items.getIndex());
        Item last = form.items.getItemAt(29);
        // top is the item's y in view coordinates, its layout y minus the scroll offset; in view
        // means top >= 0 and top + height <= view height.
        int top = last.y - form.items.currentOffset();
        assertTrue("scrolled", form.items.currentOffset() > 0);
        assertTrue("in view", top >= 0 && top + last.height <= form.getViewHeight());
        // A single UP must move focus straight back to item 28.
        pressAction(form, Canvas.UP);
        assertEquals(28, form.items.getIndex());
    }

    /**
     * The inner Container holds 20 buttons between a header and a last button. seen grows only
     * when focus is on the inner list and its index is exactly one more than before, so 19 proves
     * indices 1 to 19 were each visited in order.
     */
    @Test
    public void keysWalkThroughANestedList() {
        ItemForm form = new ItemForm("nested");
        Command open = new Command("open", Command.ITEM, 1);
        form.addTextItem("header");
        Container list = new Container(true);
        for (int i = 0; i < 20; i++) {
            ButtonItem b = new ButtonItem(null, "entry " + i);
            b.setDefaultCommand(open);
            list.addItem(b);
        }
        form.addItem(list);
        ButtonItem last = new ButtonItem(null, "last");
        last.setDefaultCommand(open);
        form.addItem(last);
        show(form);
        int seen = 0;
        // Up to 80 presses, stopping once the trailing button has focus.
        for (int i = 0; i < 80 && form.items.getFocusedItem() != last; i++) {
            pressAction(form, Canvas.DOWN);
            if (form.items.getFocusedItem() == list && list.getIndex() == seen + 1) {
                seen++;
            }
        }
        assertEquals(19, seen);
        assertSame(last, form.items.getFocusedItem());
    }

    /**
     * Text items take no focus, so DOWN has to scroll the view instead, and one UP brings the
     * offset back to 0.
     */
    @Test
    public void keysScrollTextWithoutFocus() {
        ItemForm form = new ItemForm("text");
        for (int i = 0; i < 40; i++) {
            form.addTextItem("line " + i);
        }
        show(form);
        pressAction(form, Canvas.DOWN);
        assertTrue(form.items.currentOffset() > 0);
        pressAction(form, Canvas.UP);
        assertEquals(0, form.items.currentOffset());
    }

    /**
     * Two SCREEN commands and one BACK: the left soft key opens the menu, one DOWN then FIRE picks
     * the second row, b, and closes the menu. The right soft key then sends back to the listener
     * without any menu.
     */
    @Test
    public void softKeyMenuSendsChosenCommandToListener() {
        ItemForm form = new ItemForm("menu");
        Command a = new Command("a", Command.SCREEN, 1);
        Command b = new Command("b", Command.SCREEN, 2);
        Command back = new Command("back", Command.BACK, 1);
        form.addCommand(a);
        form.addCommand(b);
        form.addCommand(back);
        form.setCommandListener(listener);
        show(form);
        press(form, CommandMenu.leftSoftKey);
        assertTrue(form.isMenuOpen());
        pressAction(form, Canvas.DOWN);
        pressAction(form, Canvas.FIRE);
        assertFalse(form.isMenuOpen());
        assertEquals(1, got.size());
        assertSame(b, got.elementAt(0));
        press(form, CommandMenu.rightSoftKey);
        assertSame(back, got.elementAt(1));
    }

    /**
     * addCommandPair puts the long label and edit under group. FIRE on the first focused row opens
     * a submenu.
     */
    @Test
    public void aTapOnASubmenuRowRunsItsCommand() {
        PageSwitcher form = new PageSwitcher("pages", new String[] { "a" }, null, Resources.pageStyle);
        Command group = new Command("group", Command.SCREEN, 1);
        Command edit = new Command("e", Command.SCREEN, 2);
        form.addCommand(group);
        form.addCommand(new Command("other", Command.SCREEN, 2));
        form.addCommandPair(new Command("a longer label", Command.SCREEN, 1), group);
        form.addCommandPair(edit, group);
        form.setCommandListener(listener);
        show(form);
        press(form, CommandMenu.leftSoftKey);
        pressAction(form, Canvas.FIRE);
        Container sub = ((MenuItem) form.menu.getFocusedItem()).subMenu;
        // beside the short label, on the row's last pixel line
        Item wide = sub.getItemAt(0), row = sub.getItemAt(1);
        // x = wide.absX + wide.width - 2 is inside the long first row's width but past the short
        // label e. y is the second row's bottom pixel line. The tap must still choose edit.
        form.pointerPressed(wide.absX + wide.width - 2, row.absY + row.height - 1);
        form.pointerReleased(wide.absX + wide.width - 2, row.absY + row.height - 1);
        assertEquals(1, got.size());
        assertSame(edit, got.elementAt(0));
    }

    /**
     * The field comes first, so the one DOWN must bring focus onto the box's first entry for FIRE
     * to mark entry 0.
     */
    @Test
    public void oneKeyDownTakesTheFocusIntoACheckBox() {
        ItemForm form = new ItemForm("group");
        form.addItem(new InputField("name", "", 20, 0, Resources.inputStyle));
        SelectableMenu box = new SelectableMenu(null, 2, Resources.checkboxStyle);
        box.append("entries have names", null, Resources.choiceStyle);
        form.addItem(box);
        show(form);
        pressAction(form, Canvas.DOWN);
        pressAction(form, Canvas.FIRE);
        assertTrue(box.isItemMarked(0));
    }

    /**
     * FIRE on the only item sends its default command to the item's handler. In the soft-key menu,
     * the second row must be the item's extra command. Neither command may reach the form's
     * listener, so got stays empty.
     */
    @Test
    public void itemCommandsReachTheItemsHandler() {
        final Vector handled = new Vector();
        ItemForm form = new ItemForm("item");
        Command def = new Command("open", Command.ITEM, 1);
        Command extra = new Command("remove", Command.ITEM, 2);
        Command formCmd = new Command("exit", Command.EXIT, 1);
        final ButtonItem b = new ButtonItem("name", "value");
        b.setDefaultCommand(def);
        b.addCommand(extra);
        b.setCommandHandler(new CommandHandler() {
            public void onCommand(Command c, Item item) {
                assertSame(b, item);
                handled.addElement(c);
            }
        });
        form.addItem(b);
        form.addCommand(formCmd);
        form.setCommandListener(listener);
        show(form);
        pressAction(form, Canvas.FIRE);
        assertSame(def, handled.elementAt(0));
        // the focused item's commands join the menu
        press(form, CommandMenu.leftSoftKey);
        pressAction(form, Canvas.DOWN);
        pressAction(form, Canvas.FIRE);
        assertSame(extra, handled.elementAt(1));
        assertEquals(0, got.size());
    }

    /**
     * With a ProgressBar on the shown form, two snapshots taken 400 ms apart must differ in at
     * least one pixel.
     */
    @Test
    public void shownFormsAreAnimated() {
        ItemForm form = new ItemForm("busy");
        form.items.addItem(new ProgressBar("searching", false, -1, 2));
        show(form);
        int[] before = pixels(form);
        Emu.pause(400);
        assertFalse(java.util.Arrays.equals(before, pixels(form)));
    }

    /**
     * Paints the form into a new image and copies every pixel out as an int, row by row with the
     * scan length equal to the width, so whole frames can be compared with Arrays.equals.
     */
    static int[] pixels(BaseForm f) {
        Image img = Image.createImage(f.getWidth(), f.getHeight());
        f.paint(img.getGraphics());
        int[] px = new int[img.getWidth() * img.getHeight()];
        img.getRGB(px, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        return px;
    }

    /**
     * A minimal BaseScreen that records its lifecycle: init clears finished, logs and shows an
     * empty form titled with its name; close sets finished and logs "run".
     */
    static class Screen extends BaseScreen {
        final Vector log;
        final String name;

        Screen(String name, Vector log) {
            this.name = name;
            this.log = log;
        }

        public void init() {
            finished = false;
            log.addElement("init " + name);
            show(new ItemForm(name));
        }

        public void close() {
            finished = true;
            log.addElement("run " + name);
        }
    }

    /**
     * switchTo must close the old screen before it inits the new one, which the log order checks,
     * and it must leave the new screen's form current.
     */
    @Test
    public void screenSwitchTearsDownOldAndStartsNew() {
        Vector log = new Vector();
        Screen a = new Screen("a", log);
        Screen b = new Screen("b", log);
        BaseScreen.currentScreen = a;
        a.init();
        a.switchTo(b);
        assertSame(b, BaseScreen.currentScreen);
        assertTrue(a.finished);
        assertEquals("[init a, run a, init b]", log.toString());
        assertEquals("b", ((BaseForm) BaseScreen.current).getTitle());
    }

    /**
     * Drives a CommandMenu directly on a bare canvas with no form; a group command carries a
     * two-row submenu. After the left soft key and a paint, menuHeight and rowHeight give the open
     * menu's size.
     */
    @Test
    public void aTapChoiceInACommandBarSubmenuClosesTheMenu() {
        Canvas canvas = new Canvas() {
            protected void paint(javax.microedition.lcdui.Graphics g) {
            }
        };
        CommandMenu bar = new CommandMenu(canvas);
        PaintableCommand type = new PaintableCommand("type", Command.SCREEN, 2);
        type.subMenu = new CommandMenu(canvas);
        type.subMenu.addCommand(new PaintableCommand("map", Command.SCREEN, 2));
        type.subMenu.addCommand(new PaintableCommand("satellite", Command.SCREEN, 2));
        bar.addCommand(type);
        bar.addCommand(new PaintableCommand("zoom", Command.SCREEN, 2));
        bar.setCommandListener(listener);
        Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        bar.handleKeyPressed(CommandMenu.leftSoftKey, 0);
        bar.paint(screen.getGraphics());
        // a tap on the top row opens the submenu, one on the submenu's second row chooses in it
        int top = canvas.getHeight() - CommandMenu.barHeight - bar.menuHeight;
        bar.handlePointer(1, top + 1);
        // Repainted between the taps, so the second tap is judged against the opened submenu.
        bar.paint(screen.getGraphics());
        bar.handlePointer(1, top + bar.rowHeight + 1);
        assertEquals("satellite", ((Command) got.lastElement()).getLabel());
        assertFalse(bar.menuOpen);
    }
}
