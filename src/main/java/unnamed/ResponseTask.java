/*
 * Asks the phone given by destinationId for data belonging to an Entry, sending a small tagged
 * packet that holds the two ids. When the reply arrives it is cached as ImageData, and its payload
 * is handed to the waiting item or detail screen unless owner has finished.
 */
package unnamed;

import lanrafen.app.SocioCell;

import java.io.DataOutputStream;
import java.io.IOException;

public class ResponseTask
		extends PendingRequest
		implements Cancellable {
	private Object payload;
	private BaseScreen owner;
	private Entry source;

	public ResponseTask(BaseScreen owner, Object payload, Entry source, long destinationId) {
		super(source.getId(), destinationId);
		this.payload = payload;
		this.owner = owner;
		this.source = source;
	}

	public ResponseTask(Entry source, long destinationId) {
		super(source.getId(), destinationId);
		this.source = source;
	}


	/**
	 * Leaves payload, owner and source null, so onFired skips delivery and isCancelled is false.
	 */
	public ResponseTask(long id) {
		super(id);
	}

	public void write(DataOutputStream out)
			throws IOException {
		// Packet tag 20, then destinationId and id.
		out.writeInt(20);
		out.writeLong(destinationId);
		out.writeLong(id);
	}

	/**
	 * result must be an ImageData; the payload is cached before any owner check, so it is kept
	 * even if the screen has closed.
	 */
	public void onFired(Worker listener, Object result) {
		timerTask.cancel();

		ImageData imageCacheEntry = (ImageData) result;
		SocioCell.dataStore.cachePost(imageCacheEntry);
		if (payload instanceof ImageData) {
			((ImageData) payload).payload =
					imageCacheEntry.payload;
		}

		// An item payload gets the image. Otherwise owner must be an ItemDetailScreen.
		if (payload instanceof Item && !owner.finished) {
			ItemFactory.instance.loadInto
					((Item) payload, source);
		} else if (payload != null && !owner.finished) {
			((ItemDetailScreen) owner)
					.onCacheUpdated(imageCacheEntry);
		}

	}

	/**
	 * Without an owner the task is never treated as cancelled.
	 */
	public boolean isCancelled() {
		return owner != null && owner.finished;
	}
}
