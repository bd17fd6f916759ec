package ka;

/**
 * Told whether an offer (a rewarded video, a dialog) ended in the player's favour.
 */
public interface ResultCallback {
	void done(boolean result);
}
