/*
 * Stand-in for the ad service (banners, interstitials, rewarded videos) and its remote-config
 * values. No ad is shown: videos are always ready and a rewarded video reports at once that it was
 * watched; an interstitial calls both its callbacks. What the game asks of it is printed.
 */
package services;

import ka.ResultCallback;

public class AdService {
	private final RemoteConfig config;
	private boolean paused;
	private String screen = "";

	public AdService(RemoteConfig config) {
		this.config = config;
	}

	public void trackEvent(String name) {
		System.out.println("[ads] event " + name);
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public boolean isReady() {
		return true;
	}

	public boolean isRewardReady() {
		return true;
	}

	public void showRewarded(ResultCallback callback) {
		System.out.println("[ads] rewarded video on " + screen);
		callback.done(true);
	}

	public void showRewardedNew(ResultCallback callback) {
		showRewarded(callback);
	}

	public void showInterstitial(ResultCallback shown, ResultCallback closed) {
		System.out.println("[ads] interstitial on " + screen);
		shown.done(true);
		closed.done(true);
	}

	public void startScreen(String name) {
		screen = name;
	}

	public void endScreen(String name) {
		if (screen.equals(name))
			screen = "";
	}

	public int getInt(String key, int fallback) {
		return config.getInt(key, fallback);
	}

	public String getString(String key, String fallback) {
		return config.getString(key, fallback);
	}

	public int getVictoryStyle() {
		return config.getInt("victoryStyle", 0);
	}

	public float getItemScale() {
		return Float.parseFloat(config.getString("itemScale", "1"));
	}

	/** The stand-in keeps no per-item ad state, so there is nothing to reset. */
	public void resetItemState() {
	}
}
