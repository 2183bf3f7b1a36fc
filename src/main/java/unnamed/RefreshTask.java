package unnamed;

import java.util.TimerTask;

/**
 * Periodic Bluetooth re-search armed by BluetoothManager.scheduleCheck: searches again unless a
 * Bluetooth task is still queued, then arms the next check.
 */
public class RefreshTask extends TimerTask {
    private BluetoothManager manager;

    public RefreshTask(BluetoothManager manager) {
        this.manager = manager;
    }

    public void run() {
        if (!manager.isBusy())
            manager.reset();
        manager.scheduleCheck();
    }
}
