package unnamed;

/**
 * Collects the screen region that must be repainted after an animation tick: the union of all
 * regions marked since the last reset.
 */
public class DirtyRegion {
    public int x, y, width, height;
    public boolean dirty;

    public void invalidate(int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        if (!dirty) {
            this.x = x;
            this.y = y;
            this.width = w;
            this.height = h;
            dirty = true;
            return;
        }
        int right = Math.max(this.x + this.width, x + w);
        int bottom = Math.max(this.y + this.height, y + h);
        this.x = Math.min(this.x, x);
        this.y = Math.min(this.y, y);
        this.width = right - this.x;
        this.height = bottom - this.y;
    }

    public void reset() {
        dirty = false;
        x = y = width = height = 0;
    }
}
