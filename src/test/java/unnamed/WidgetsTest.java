/*
 * Drives the input and choice widgets through key and pointer events, as a user would, in the
 * headless emulator: editing a field through a TextBox, single and multiple choice menus, a
 * full-screen choice list with a select command, a paged form whose page switches can be refused,
 * and an editable progress bar. Changes records change notifications so tests can count them, and
 * show and fire wrap two steps the tests repeat: putting a form on the display and pressing FIRE.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Input and choice widgets: FormItem, SelectableMenu, ChoiceScreen, PageSwitcher.
 */
public class WidgetsTest {
    @BeforeClass
    public static void boot() {
        // The widgets show their screens on Resources.display, so it is set to the emulator's
        // display first.
        Resources.display = Emu.display();
    }

    static class Changes implements ChangeListener {
        /**
         * Raised once per notification; last keeps the item of the newest one.
         */
        int count;
        Item last;

        public void onItemChanged(Item item) {
            count++;
            last = item;
        }
    }

    static void show(BaseForm form) {
        ScreenCanvas.showScreen(Resources.display, form);
        // The switch to the canvas may happen later, so this polls up to 40 times at 50 ms, about
        // two seconds, until the canvas is current.
        for (int i = 0; i < 40 && Resources.display.getCurrent() != ScreenCanvas.instance; i++) {
            Emu.pause(50);
        }
    }

    static void fire(BaseForm form) {
        // FIRE is a game action, so its key code comes from the form; both press and release are
        // sent because some widgets act only on the release.
        int key = form.getKeyCode(Canvas.FIRE);
        form.keyPressed(key);
        form.keyReleased(key);
    }

    @Test
    public void typingIntoAnInputFieldChangesItsText() {
        ItemForm form = new ItemForm("register", Resources.formStyle);
        FormItem field = new InputField("user name", "", 64, TextField.ANY, Resources.inputStyle);
        Changes changes = new Changes();
        field.setChangeListener(changes);
        form.addItem(field);
        show(form);
        // The field is the form's only item; it must be focused for FIRE to open its editor.
        form.items.select(0);
        fire(form);
        Displayable shown = null;
        // Polls up to about two seconds for the TextBox editor, keeping the last displayable seen
        // for the assertion.
        for (int i = 0; i < 40 && !((shown = Resources.display.getCurrent()) instanceof TextBox); i++) {
            Emu.pause(50);
        }
        assertTrue(shown instanceof TextBox);
        TextBox box = (TextBox) shown;
        box.setString("alice");
        // Sends the field's OK command directly, as if the TextBox's OK had been chosen.
        field.commandAction(FormItem.OK, box);
        assertEquals("alice", field.getText());
        // Exactly one notification, from the field itself, and the form is current again
        // afterwards.
        assertEquals(1, changes.count);
        assertSame(field, changes.last);
        assertSame(form, ScreenCanvas.getCurrentDisplayable(Resources.display));
    }

    @Test
    public void singleChoiceKeepsOneSelectionMultipleKeepsMarks() {
        SelectableMenu popup = new SelectableMenu("feed", 4, Resources.choiceStyle);
        popup.addItem(new ChoiceElement("a", null, 4, Resources.choiceStyle));
        popup.append("b", null, Resources.choiceStyle);
        popup.append("c", null, Resources.choiceStyle);
        assertEquals(0, popup.getSelectedIndex());
        // In single choice, clearing the selected item leaves it selected: 2 stays selected, and
        // item 0 has lost its mark.
        popup.setSelected(2, true);
        popup.setSelected(2, false);
        assertEquals(2, popup.getSelectedIndex());
        assertFalse(popup.isItemMarked(0));
        Changes changes = new Changes();
        popup.setChangeListener(changes);
        popup.measure(200, 200);
        // The height with the pop-up closed; a FIRE release opens it and the measured height
        // grows.
        int closed = popup.height;
        popup.handleKeyRelease(0, Canvas.FIRE);
        popup.measure(200, 200);
        assertTrue(popup.height > closed);
        popup.select(1);
        // Choosing item 1 closes the pop-up back to the closed height and moves the selection from
        // 2 to 1; opening did not notify, so the count is 1.
        popup.handleKeyPress(0, Canvas.FIRE);
        popup.handleKeyRelease(0, Canvas.FIRE);
        popup.measure(200, 200);
        assertEquals(closed, popup.height);
        assertEquals(1, popup.getSelectedIndex());
        assertFalse(popup.isItemMarked(2));
        assertEquals(1, changes.count);

        // Checkbox style: items are marked one by one and none is marked at first.
        SelectableMenu boxes = new SelectableMenu(null, 2, Resources.checkboxStyle);
        boxes.append("x", null, Resources.choiceStyle);
        boxes.append("y", null, Resources.choiceStyle);
        assertFalse(boxes.isItemMarked(0));
        boxes.setSelected(0, true);
        boxes.select(1);
        // FIRE on the focused item 1 marks it and leaves item 0 marked; a second FIRE unmarks it
        // again.
        boxes.handleKeyRelease(0, Canvas.FIRE);
        assertTrue(boxes.isItemMarked(0));
        assertTrue(boxes.isItemMarked(1));
        boxes.handleKeyRelease(0, Canvas.FIRE);
        assertFalse(boxes.isItemMarked(1));
        // In this multiple choice menu getSelectedIndex gives -1 even though item 0 is still
        // marked.
        assertEquals(-1, boxes.getSelectedIndex());
    }

    @Test
    public void choiceScreenFiresItsSelectCommandOnTheFocusedEntry() throws Exception {
        final Command enter = new Command("enter", Command.ITEM, 1);
        // Starts at -2, so the check shows whether the listener ran at all.
        final int[] picked = { -2 };
        final ChoiceScreen menu = new ChoiceScreen("home", 3, Resources.menuStyle);
        menu.setCommandListener(new CommandListener() {
            public void commandAction(Command c, Displayable d) {
                if (c == enter && d == menu) {
                    picked[0] = menu.getSelectedIndex();
                }
            }
        });
        // append returns the index of the new entry.
        assertEquals(0, menu.append("profile", null, Resources.menuItemStyle));
        assertEquals(1, menu.append("post", null, Resources.menuItemStyle));
        assertEquals(2, menu.append("map", null, Resources.menuItemStyle));
        menu.setSelectCommand(enter);
        menu.setSelected(2, true);
        assertEquals(2, menu.getSelectedIndex());
        show(menu);
        // Waits until the display has laid out the list before any key is sent.
        Emu.await("the menu laid out by the display", () -> menu.choiceList.layoutValid);
        // UP moves from 2 to 1, and the focused entry is the selected one, so FIRE then sends the
        // select command with index 1.
        menu.keyPressed(menu.getKeyCode(Canvas.UP));
        assertEquals(1, menu.getSelectedIndex());
        fire(menu);
        assertEquals(1, picked[0]);
        menu.clear();
        assertEquals(0, menu.choiceList.size());
    }

    @Test
    public void pageSwitchAsksThenFillsThePage() {
        final PageSwitcher form = new PageSwitcher("settings", new String[] { "a", "b", "c" }, null,
                Resources.pageStyle);
        final StringBuffer log = new StringBuffer();
        form.setSwitchListener(new PageSwitchListener() {
            // Refuses only switches to page 2.
            public boolean accepts(int from, int to) {
                log.append("?" + from + to);
                return to != 2;
            }

            public void apply(int from, int to) {
                log.append("!" + from + to);
                // apply runs only after accepts returned true and fills the page being switched
                // to.
                form.insert(to, new ButtonItem(null, "filled"));
            }
        });
        form.selectPage(1);
        assertEquals(1, form.getItemCount(1));
        assertEquals(1, form.getItemCount());
        form.selectPage(2);
        assertEquals(1, form.getItemCount());
        assertEquals(0, form.getItemCount(2));
        // Asked 0 to 1 and applied, then asked 1 to 2 and refused, so there was no second apply
        // and page 1 stays current with its one item.
        assertEquals("?01!01?12", log.toString());
        // Removes the item at index 0 of page 1.
        form.removeItem(1, 0);
        assertEquals(0, form.getItemCount(1));
    }

    @Test
    public void aTapOnAnEditableBarTellsItsListener() {
        ProgressBar bar = new ProgressBar("volume", true, 10, 3);
        Changes changes = new Changes();
        bar.setChangeListener(changes);
        // Layout gives the bar its size first, so a press at 1,1 falls on it.
        bar.layoutHeight(200, 200);
        // The editable bar consumes the press and notifies its listener once.
        assertTrue(bar.handlePointerPress(1, 1));
        assertEquals(1, changes.count);
    }
}
