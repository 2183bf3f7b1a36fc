package unnamed;

import javax.microedition.lcdui.Graphics;

/** What a GameView hosts: painting plus key and pointer input. */
public interface MapOverlay {
    void paintMap(Graphics g);

    void handleKey(int key);

    void keyAction(int key);

    void onPointerPressed(int x, int y);

    void onPointerDragged(int x, int y);
}
