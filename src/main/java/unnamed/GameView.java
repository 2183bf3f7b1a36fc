package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Full-screen canvas that draws the map overlay and, while it exists, a painted command bar on
 * top.
 */
public class GameView extends GameCanvas {

    public MapOverlay map;
    public CommandMenu commandBar;

    public GameView(MapOverlay map) {
        // false keeps key events flowing to keyPressed.
        super(false);
        setFullScreenMode(true);
        commandBar = new CommandMenu(this);
        this.map = map;
    }

    public void paint(Graphics graphics) {
        map.paintMap(graphics);
        if (commandBar != null) {
            commandBar.paint(graphics);
        }
    }

    public void keyPressed(int key) {
        // The command bar gets each key first. The map sees it only when no bar is present or the
        // bar did not use it.
        if (commandBar == null || !commandBar.handleKeyPressed(key, getGameAction(key))) {
            map.handleKey(key);
        }
    }

    public void keyRepeated(int key) {
        // Repeats and drags always go straight to the map.
        map.keyAction(key);
    }

    public void pointerPressed(int x, int y) {
        if (commandBar == null || !commandBar.handlePointer(x, y)) {
            map.onPointerPressed(x, y);
        }
    }

    public void pointerDragged(int x, int y) {
        map.onPointerDragged(x, y);
    }

    // a plain command switches from the painted command bar to the system one
    public void addCommand(Command command) {
        if (command instanceof PaintableCommand && commandBar != null) {
            commandBar.addCommand((PaintableCommand) command);
        } else {
            // The bar never comes back. A listener set on the bar before this point is lost, so
            // add commands before setting the listener.
            commandBar = null;
            super.addCommand(command);
        }
    }

    public void setCommandListener(CommandListener listener) {
        if (commandBar != null) {
            commandBar.setCommandListener(listener);
        } else {
            super.setCommandListener(listener);
        }
    }
}
