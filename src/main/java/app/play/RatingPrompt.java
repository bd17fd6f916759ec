package app.play;

/**
 * Whether the rating request has been shown, or waits for a later mode unlock.
 */
public final class RatingPrompt {
	/**
	 * Static flags last only as long as the process; this class saves neither.
	 */
	public static boolean shown;
	public static boolean pending;

	private RatingPrompt() {
	}
}
