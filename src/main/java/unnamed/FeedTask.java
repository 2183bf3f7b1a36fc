package unnamed;

import lanrafen.app.SocioCell;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Scheduled task for one feed URL. When fired, a String result is an error message; any other
 * result is a {Long time, String content} pair that is added to the feed list as a JournalRef.
 */
public class FeedTask extends PendingRequest {

	private String url;
	private FeedScreen screen;
	private JournalList feeds;

	public FeedTask(FeedScreen screen, String url, JournalList feeds) {
		super(SocioCell.random.nextLong());
		this.screen = screen;
		this.url = url;
		this.feeds = feeds;
	}

	public void write(DataOutputStream out) throws IOException {
		// 22 is the type tag, written before the id and URL.
		out.writeInt(22);
		out.writeLong(id);
		out.writeUTF(url);
	}


	public void onFired(Worker listener, Object result) {
		timerTask.cancel();
		timerTask = null;

		if (result instanceof String) {
			String error = (String) result;
			SocioCell.instance.showError("invalid feed", new Exception(error));
			return;
		}
		else {
			// Any non-String result must be an Object[] of a Long and a String, or these casts
			// throw.
			Object[] pair = (Object[]) result;
			long time = ((Long) pair[0]).longValue();
			String content = (String) pair[1];
			feeds.addItem(new JournalRef(feeds, time, content));

			// The screen is refreshed only while it is still showing.
			if (!screen.finished) {
				screen.onFeedChanged(feeds);
			}
		}


	}


	/**
	 * Tasks for the same URL compare equal whatever their ids.
	 */
	public boolean equals(Object o) {
		return o instanceof FeedTask && url.equals(((FeedTask) o).url);
	}
}
