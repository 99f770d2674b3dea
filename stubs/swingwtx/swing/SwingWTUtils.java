package swingwtx.swing;

/**
 * Stand-in for SwingWT's SwingWTUtils, which no package registry serves: only the members the
 * installer calls.
 */
public class SwingWTUtils {

	public static void setShowSwingWTInfoOnStartup(boolean show) {
		// no-op
	}

	/**
	 * @return always TRUE.
	 */
	public static boolean isMacOSX() {
		return true;
	}

	/**
	 * Runs main synchronously on the calling thread, returning when it finishes.
	 */
	public static void initialiseMacOSX(Runnable main) {
		main.run();
	}

}
