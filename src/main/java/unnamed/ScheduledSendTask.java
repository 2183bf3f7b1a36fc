package unnamed;

import lanrafen.app.SocioCell;

import java.util.TimerTask;

/**
 * Queues the entry and reschedules it after the resend delay. With no worker, pendingRequests drops
 * the entry instead.
 */
class ScheduledSendTask extends TimerTask {
	final PendingRequest entry;

	ScheduledSendTask(PendingRequest task) {
		entry = task;
	}

	public void run() {
		if (SocioCell.worker != null) {
			SocioCell.worker.enqueue(entry);

			SocioCell.timer.schedule(new SendTimerTask(entry),
					SocioCell.settings.getResendDelay());
		} else {
			SocioCell.pendingRequests.remove(entry.id);
		}
	}
}
