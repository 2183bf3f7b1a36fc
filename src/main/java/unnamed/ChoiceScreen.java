/*
 * Wraps a SelectableMenu as the whole content of a form and passes list operations through to it.
 * Both shorter constructors end in the element-array one, which checks the mode and builds the
 * list. The select command (IMPLICIT) or the choice registration (other modes) is tied to the list
 * being non-empty: append installs it with the first element and clear takes it off again.
 * removeCommand and setSelectCommand keep the selectCommand field matching what is on the form.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * A form holding one SelectableMenu. IMPLICIT picks with a select command; the other modes register
 * the list as a choice.
 */
public class ChoiceScreen extends BaseForm {
   /**
    * Shared default for every instance; setSelectCommand can replace it per screen and
    * removeCommand can drop it.
    */
   public static final Command SELECT_COMMAND = new Command("select", Command.ITEM, 3);
   private Command selectCommand;
   protected int mode;
   protected SelectableMenu choiceList;

   public ChoiceScreen(String title, int mode, Style style) {
      this(title, mode, new String[0], new Image[0], style);
   }

   public ChoiceScreen(String title, int mode, String[] items, Image[] icons, Style style) {
      this(title, mode, SelectableMenu.createChoices(items, icons, mode, style), style);
   }

   public ChoiceScreen(String title, int mode, ChoiceElement[] elements, Style style) {
      super(title, style, false);
      this.selectCommand = SELECT_COMMAND;
      // Only EXCLUSIVE, MULTIPLE and IMPLICIT are accepted.
      if (mode != Choice.EXCLUSIVE && mode != Choice.MULTIPLE && mode != Choice.IMPLICIT) {
         throw new IllegalArgumentException();
      } else {
         this.mode = mode;
         // The list is set up fully before it becomes the form's items, so the form never holds a
         // half-configured list.
         this.choiceList = new SelectableMenu(null, this.mode, elements, style, true);
         this.choiceList.keepSelection = true;
         this.choiceList.owner = this;
         this.choiceList.fitContent = true;
         this.items = this.choiceList;
      }
   }

   public ChoiceElement getItem(int idx) {
      return (ChoiceElement)this.choiceList.getItemAt(idx);
   }

   public int append(String text, Image img, Style style) {
      return this.append(new ChoiceElement(text, img, this.mode, style));
   }

   public int append(ChoiceElement element) {
      this.choiceList.addItem(element);
      // Index of the new element; 0 means the list was empty before, the only case that installs
      // the command or the choice registration.
      int idx = this.choiceList.size() - 1;
      if (idx == 0) {
         if (this.mode == Choice.IMPLICIT && this.selectCommand != null) {
            this.addCommand(this.selectCommand);
         } else {
            this.registerChoice(this.choiceList.defaultCommand, this.choiceList);
         }
      }

      return idx;
   }

   /**
    * Undoes what append did for the first element; when mode is not IMPLICIT, or selectCommand is
    * null, the list item itself is removed from the form.
    */
   public void clear() {
      this.choiceList.clear();
      if (this.mode == Choice.IMPLICIT && this.selectCommand != null) {
         super.removeCommand(this.selectCommand);
      } else {
         this.removeItem(this.choiceList);
      }

   }

   public int getSelectedIndex() {
      return this.choiceList.getSelectedIndex();
   }

   public void setSelected(int idx, boolean selected) {
      this.choiceList.setSelected(idx, selected);
   }

   /**
    * Dropping the select command nulls the field, so later first appends in IMPLICIT mode register
    * the list as a choice instead of adding a command.
    */
   public void removeCommand(Command c) {
      if (c == this.selectCommand) {
         this.selectCommand = null;
      }

      super.removeCommand(c);
   }

   /**
    * Ignored unless mode is IMPLICIT. The new command is added now only if the list has elements;
    * otherwise append adds it with the first element.
    */
   public void setSelectCommand(Command cmd) {
      if (this.mode == Choice.IMPLICIT) {
         if (this.selectCommand != null) {
            super.removeCommand(this.selectCommand);
         }

         this.selectCommand = cmd;
         if (this.choiceList.size() > 0 && cmd != null) {
            this.addCommand(cmd);
         }

         // The list's default command follows too, even when cmd is null.
         this.choiceList.setDefaultCommand(cmd);
      }

   }
}
