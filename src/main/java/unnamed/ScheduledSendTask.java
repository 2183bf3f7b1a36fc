package unnamed;

import lanrafen.app.SocioCell;

import java.util.TimerTask;

/**
 * Queues the request with the worker and times it out after the resend delay. With no worker,
 * pendingRequests drops the request instead.
 */
class ScheduledSendTask extends TimerTask {
	final PendingRequest request;

	ScheduledSendTask(PendingRequest request) {
		this.request = request;
	}

	public void run() {
		if (SocioCell.worker != null) {
			SocioCell.worker.enqueue(request);

			SocioCell.timer.schedule(new RequestTimeout(request),
					SocioCell.settings.getResendDelay());
		} else {
			SocioCell.pendingRequests.remove(request.id);
		}
	}
}
