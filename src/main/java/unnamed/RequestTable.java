package unnamed;

import java.util.Hashtable;

/**
 * Requests waiting for their result, filed by request id. Results arrive from the server worker
 * and from Bluetooth peers, on their own threads.
 */
public class RequestTable {
	private Hashtable pending = new Hashtable();

	public synchronized void put(long id, PendingRequest request) {
		pending.put(new Long(id), request);
	}

	/**
	 * Drops the request filed under id without firing it.
	 */
	public synchronized void remove(long id) {
		pending.remove(new Long(id));
	}

	/**
	 * Hands the result to the request filed under id, once; ids nobody waits for are ignored.
	 */
	public void deliverResult(Worker source, long id, Object result) {
		PendingRequest request;
		synchronized (this) {
			request = (PendingRequest) pending.remove(new Long(id));
		}
		if (request != null)
			request.onFired(source, result);
	}

	public synchronized void clear() {
		pending.clear();
	}
}
