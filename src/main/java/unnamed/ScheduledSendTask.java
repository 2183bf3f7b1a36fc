package unnamed;

import lanrafen.app.SocioCell;

import java.util.TimerTask;

/**
 * Queues the entry with the worker and times it out after the resend delay. With no worker, the
 * session cancels the entry instead.
 */
class ScheduledSendTask extends TimerTask {
	final PendingRequest entry;

	ScheduledSendTask(PendingRequest task) {
		entry = task;
	}

	public void run() {
		if (SocioCell.worker != null) {
			SocioCell.worker.enqueue(entry);

			SocioCell.timer.schedule(new RequestTimeout(entry),
					SocioCell.settings.getResendDelay());
		} else {
			SocioCell.session.remove(entry.id);
		}
	}
}
