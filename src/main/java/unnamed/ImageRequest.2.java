package unnamed;

import lanrafen.app.SocioCell;

import java.io.DataOutputStream;
import java.io.IOException;

public class ImageRequest
		extends PendingRequest
		implements Finishable {
	private Object payload;
	private AppScreen owner;
	private ItemSource source;

	public ImageRequest(AppScreen owner, Object payload, ItemSource source, long l) {
		super(source.getId(), l);
		this.payload = payload;
		this.owner = owner;
		this.source = source;
	}

	public ImageRequest(ItemSource source, long l) {
		super(source.getId(), l);
		this.source = source;
	}


	/**
	 * Leaves owner and payload null, so onFired only stores the result and isFinished returns
	 * false.
	 */
	public ImageRequest(long id) {
		super(id);
	}

	public void write(DataOutputStream out)
			throws IOException {
		// Packet tag 20, then period and id.
		out.writeInt(20);
		out.writeLong(period);
		out.writeLong(id);
	}

	public void onFired(ResultListener wc, Object obj) {
		// timerTask is set by schedule or reschedule, so one of them must have run before this.
		timerTask.cancel();

		ImageData imageCacheEntry = (ImageData) obj;
		SocioCell.dataStore.store(imageCacheEntry);
		if (payload instanceof ImageData) {
			((ImageData) payload).payload =
					imageCacheEntry.payload;
		}

		// With one entry in the source, the image goes into the item. Otherwise owner must be an
		// ItemDetailScreen.
		if (payload != null && !owner.finished
				&& source.getCount() == 1) {
			ImageCache2.instance.loadInto
					((Item) payload, source);
		} else if (payload != null && !owner.finished) {
			((ItemDetailScreen) owner)
					.onCacheUpdated(imageCacheEntry);
		}

	}

	public boolean isFinished() {
		return owner != null && owner.finished;
	}
}
