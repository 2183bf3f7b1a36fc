package unnamed;

/**
 * Tells the server worker whether the user is using the app now, i.e. a screen is shown (not
 * minimized or paused); only then are ads asked for.
 */
public class ScreenState {
	public boolean isActive() {
		return Resources.display != null && Resources.display.getCurrent() != null
				&& BaseScreen.currentScreen != null;
	}
}
