package unnamed;

/**
* functions to display alerts or status without any difinition of display device
*/
public interface Listener {

	/**
	 * Implementations choose how each message is shown.
	 */
	public void showMessage(String message);
	
	public void reset();
	
	public void showWarning(String message);

	public void hideStatus();
	
	/**
	 * Also receives the exception behind the error.
	 */
	public void reportError(String message, Exception e);

}
