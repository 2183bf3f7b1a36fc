package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;

/**
 * Animation loop. About twenty times a second it ticks the form shown on the shared canvas
 * (BaseForm.onTick with the current time) and animates the registered tasks (items whose
 * animate() is called while they are on no form), then repaints what changed.
 */
public class UpdateThread extends Thread {
    private static final Vector tasks = new Vector();
    private static UpdateThread thread;
    static final int INTERVAL = 50;
    private final DirtyRegion region = new DirtyRegion();

    private UpdateThread() {
    }

    public static synchronized void addTask(Object task) {
        if (!tasks.contains(task)) {
            tasks.addElement(task);
        }
        ensureRunning();
    }

    public static synchronized void removeTask(Object task) {
        tasks.removeElement(task);
    }

    static synchronized void ensureRunning() {
        if (thread == null) {
            thread = new UpdateThread();
            thread.start();
        }
    }

    public void run() {
        while (true) {
            try {
                Thread.sleep(INTERVAL);
                tick(System.currentTimeMillis());
            } catch (InterruptedException e) {
                return;
            } catch (Throwable t) {
                // an item's failure must not end the loop
            }
        }
    }

    private void tick(long now) {
        ScreenCanvas canvas = ScreenCanvas.instance;
        Object[] list;
        synchronized (UpdateThread.class) {
            list = new Object[tasks.size()];
            tasks.copyInto(list);
        }
        boolean repaintAll = false;
        synchronized (BaseForm.LOCK) {
            for (int i = 0; i < list.length; i++) {
                if (list[i] instanceof Item && ((Item) list[i]).animate()) {
                    repaintAll = true;
                }
            }
        }
        if (canvas == null) {
            return;
        }
        Displayable d = canvas.currentDisplayable;
        if (d instanceof BaseForm && canvas.isShown()) {
            region.reset();
            ((BaseForm) d).onTick(now, region);
            if (region.dirty && !repaintAll) {
                canvas.repaint(region.x, region.y, region.width, region.height);
            }
        }
        if (repaintAll) {
            canvas.repaint();
        }
    }
}
