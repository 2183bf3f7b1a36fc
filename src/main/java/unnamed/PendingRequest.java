package unnamed;

import lanrafen.app.SocioCell;

import java.util.TimerTask;

public abstract class PendingRequest
		implements Packet {
	/**
	 * The profile id of the phone that holds what is asked for. Stays 0 with the id-only
	 * constructor. Only a positive value lets reschedule use the Bluetooth manager.
	 */
	protected long destinationId;
	protected long id;
	protected TimerTask timerTask;

	public PendingRequest(long id, long destinationId) {
		this.id = id;
		this.destinationId = destinationId;
	}

	public PendingRequest(long id) {
		this.id = id;
	}

	public abstract void onFired(Worker source, Object result);

	/**
	 * The worker gets a RequestTimeout and any other listener a ScheduledSendTask. Either way the
	 * request is filed in pendingRequests under id.
	 */
	public void schedule(Worker listener) {
		if (listener == SocioCell.worker) {
			timerTask = new RequestTimeout(this);
		} else {
			timerTask = new ScheduledSendTask(this);
		}
		SocioCell.timer.schedule(timerTask, SocioCell.settings.getSendDelay());
		SocioCell.pendingRequests.put(id, this);
		listener.enqueue(this);
	}

	/**
	 * Hands the request to the Bluetooth manager when it is registered there,
	 * otherwise to the worker; without a worker a connection is set up first.
	 */
	public void reschedule() {
		if (destinationId > 0
				&& SocioCell.bluetooth.hasConnection(destinationId)) {
			timerTask =
					new ScheduledSendTask(this);
			SocioCell.timer.schedule(timerTask, SocioCell.settings.getRetryDelay());
			SocioCell.pendingRequests.put(id, this);
			SocioCell.bluetooth.sendTo(destinationId, this);
		} else if (SocioCell.worker == null) {
			// Nothing is scheduled here. ConnectMenu takes over the request.
			new ConnectMenu(this).init();
		} else {
			timerTask = new RequestTimeout(this);
			SocioCell.timer.schedule(timerTask, SocioCell.settings.getSendDelay());
			SocioCell.pendingRequests.put(id, this);
			SocioCell.worker.enqueue(this);
		}
	}

	public void cancel() {
		if (timerTask != null) {
			timerTask.cancel();
		}
		// The pendingRequests entry is removed even when no task was ever scheduled.
		SocioCell.pendingRequests.remove(id);
	}

	/**
	 * Equal when class and id match. destinationId is ignored.
	 */
	public boolean equals(Object obj) {
		return obj != null
				&& obj.getClass().equals(getClass())
				&& id == ((PendingRequest) obj).id;
	}
}
