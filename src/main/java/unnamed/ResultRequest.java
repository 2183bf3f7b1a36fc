package unnamed;

import lanrafen.app.SocioCell;

import java.io.DataOutputStream;
import java.io.IOException;

public class ResultRequest extends PendingRequest {
	private SearchScreen handler;
	private String key;
	private int version;

	public ResultRequest(SearchScreen h, String param, int pos) {
		super(SocioCell.random.nextLong());
		handler = h;
		key = param;
		version = pos;
	}

	/**
	 * Cancels the pending timer once a result arrives. Results are ignored after the handler has
	 * loaded.
	 */
	public void onFired(Worker listener, Object object) {
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		Object[] entries2 = (Object[]) object;
		if (!handler.loaded) {
			handler.setItems(entries2);
			handler.rebuildItems();
		}
	}

	/**
	 * Order is 24, the random id given to the superclass, key, version, then the settings version.
	 */
	public void write(DataOutputStream outStream) throws IOException {
		outStream.writeInt(24);
		outStream.writeLong(id);
		outStream.writeUTF(key);
		outStream.writeInt(version);
		outStream.writeInt(SocioCell.settings.getVersion());
	}

}
