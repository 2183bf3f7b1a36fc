package unnamed;

/**
 * A queued request that can become pointless (its screen is gone); the senders drop it unsent.
 */
public interface Cancellable {
	boolean isCancelled();
}
