package unnamed;

import java.util.TimerTask;

/**
 * Wakes a hibernating server worker: unless it was shut down, clears its retry timer and runs it
 * on a new thread.
 */
public class StartTask extends TimerTask {
	private final ServerConnector connector;

	public StartTask(ServerConnector connector) {
		this.connector = connector;
	}

	public void run() {
		if (!ServerConnector.isShutdown(connector)) {
			ServerConnector.setRetryTimer(connector, null);
			new Thread(connector).start();
		}
	}
}
