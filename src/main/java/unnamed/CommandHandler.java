package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Receives the commands added to an item.
 */
public interface CommandHandler {
    void onCommand(Command command, Item item);
}
