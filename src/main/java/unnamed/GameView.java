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

    public MapOverlay game;
    public CommandMenu commandBar;

    public GameView(MapOverlay mapoverlay) {
        // false keeps key events flowing to keyPressed.
        super(false);
        setFullScreenMode(true);
        commandBar = new CommandMenu(this);
        game = mapoverlay;
    }

    public void paint(Graphics graphics) {
        game.paintMap(graphics);
        if (commandBar != null) {
            commandBar.paint(graphics);
        }
    }

    public void keyPressed(int i) {
        // The command bar gets each key first. The game sees it only when no bar is present or the
        // bar did not use it.
        if (commandBar == null || !commandBar.handleKeyPressed(i, getGameAction(i))) {
            game.handleKey(i);
        }
    }

    public void keyRepeated(int i) {
        // Repeats and drags always go straight to the game.
        game.keyAction(i);
    }

    public void pointerPressed(int i, int j) {
        if (commandBar == null || !commandBar.handlePointer(i, j)) {
            game.onPointerPressed(i, j);
        }
    }

    public void pointerDragged(int i, int j) {
        game.onPointerDragged(i, j);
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

    public void setCommandListener(CommandListener commandlistener) {
        if (commandBar != null) {
            commandBar.setCommandListener(commandlistener);
        } else {
            super.setCommandListener(commandlistener);
        }
    }
}
