/*
 * Item that fills its area by asking the owning PeopleScreen's navigator to paint the map. Pointer
 * events on the item itself do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class PaintItem extends Item {
    final PeopleScreen owner;
    
    PaintItem(PeopleScreen peopleScreen) {
        owner = peopleScreen;
    }
    
    protected void handlePointer(int x, int y) {
    }
    
    protected void paintContent(int x, int y, int left, int right,
                                Graphics graphics) {
        try {
            owner.navigator.paintMap(graphics);
        } catch (Throwable throwable) {
            // painting errors are ignored
        }
    }
}
