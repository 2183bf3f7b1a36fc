package unnamed;

import lanrafen.app.SocioCell;

import java.io.DataOutputStream;
import java.io.IOException;

public class ImageRequest extends PendingRequest {
	// data to load if any
	private ImageData image;
	private boolean tagged;
	private boolean loaded;
	private Worker listener;

	// destinationId: the peer to ask, if higher than 0
	public ImageRequest(PeerConnection listener, long id, long destinationId) {
		super(id, destinationId);
		this.listener = listener;
	}

	public ImageRequest(Worker listener, long id, boolean tagged) {
		super(id);
		this.listener = listener;
		this.tagged = tagged;
	}

	public void reschedule() {
		// Tracking and a timeout apply only to a positive destinationId with a PeerConnection
		// listener.
		if (destinationId > 0 && listener instanceof PeerConnection) {
			// no need to track ourself
			if (destinationId != SocioCell.profileStore.getOwnProfile().getId()) {
				// track the task
				SocioCell.pendingRequests.put(this.id, this);
				SocioCell.bluetooth.sendTo(this.destinationId, new RelayedImageRequest(this));
				this.timerTask = new RequestTimeout(this);
				// The timeout fires after half the relay timeout.
				SocioCell.timer.schedule(timerTask, SocioCell.settings.getRelayTimeout() / 2L);
			}
		}
		// If the image is already stored, any pending timer is cancelled and the listener is told
		// at once.
		this.image = SocioCell.dataStore.loadPost(id);
		if (this.image != null) {
			if (timerTask != null) {
				cancel();
			}
			listener.enqueue(this);
		}
	}

	// write the packet
	public void write(DataOutputStream output) throws IOException {
		// image must be loaded before write. Tagged packets put the MD5 hex of the payload before
		// the id.
		if (tagged) {
			output.writeInt(34);
			output.writeUTF(Md5.hashHex(image.payload));
		} else {
			output.writeInt(21);
		}
		output.writeLong(id);
		output.writeInt(image.payload.length);
		output.write(image.payload);
	}

	/**
	 * Marks the request loaded. The listener is told only if stored data is found.
	 */
	public void onFired(Worker source, Object result) {
		loaded = true;
		this.image = SocioCell.dataStore.loadPost(id);
		if (this.image != null) {
			listener.enqueue(this);
		}
	}

	static long getId(ImageRequest task) {
		return task.id;
	}
}
