package ra;

/**
 * Build settings of the game.
 */
public final class Settings {
	/** Ad calls (pausing ads under dialogs) are made. */
	public static boolean adsEnabled = true;
	/** The background region of the game atlas. */
	public static String bgRegion = "bg";

	/**
	 * Holds only static settings; never instantiated.
	 */
	private Settings() {
	}
}
