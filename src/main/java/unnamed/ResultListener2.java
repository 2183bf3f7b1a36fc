package unnamed;

/**
 * Receives the Scheduler whose result is being reported.
 */
public interface ResultListener2 {
	void onResult(Scheduler scheduler);
}
