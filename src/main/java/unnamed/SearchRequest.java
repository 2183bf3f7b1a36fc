package unnamed;

import lanrafen.app.SocioCell;

import java.io.DataOutputStream;
import java.io.IOException;

public class SearchRequest extends PendingRequest {
	private SearchScreen screen;
	private String query;
	private int page;

	public SearchRequest(SearchScreen screen, String query, int page) {
		super(SocioCell.random.nextLong());
		this.screen = screen;
		this.query = query;
		this.page = page;
	}

	/**
	 * Cancels the pending timer once a result arrives. Results are ignored after the screen has
	 * loaded.
	 */
	public void onFired(Worker listener, Object object) {
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		Object[] results = (Object[]) object;
		if (!screen.loaded) {
			screen.setItems(results);
			screen.rebuildItems();
		}
	}

	/**
	 * Order is 24, the random id given to the superclass, query, page, then the settings version.
	 */
	public void write(DataOutputStream outStream) throws IOException {
		outStream.writeInt(24);
		outStream.writeLong(id);
		outStream.writeUTF(query);
		outStream.writeInt(page);
		outStream.writeInt(SocioCell.settings.getVersion());
	}

}
