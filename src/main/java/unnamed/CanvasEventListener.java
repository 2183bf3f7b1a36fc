/*
 * Declares the callbacks a canvas handler implements: key press, repeat and release, pointer
 * press, release and drag, show and hide notices, size changes, and painting with a Graphics.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface CanvasEventListener {
	public abstract void keyPressed(int key);

	public abstract void keyRepeated(int key);

	public abstract void keyReleased(int key);

	public abstract void pointerPressed(int x, int y);

	public abstract void pointerReleased(int x, int y);

	public abstract void pointerDragged(int x, int y);

	public abstract void showNotify();

	public abstract void hideNotify();

	public abstract void sizeChanged(int w, int h);

	public abstract void paint(Graphics g);
}
