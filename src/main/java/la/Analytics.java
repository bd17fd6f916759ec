package la;

import com.badlogic.gdx.utils.I18NBundle;

import app.menu.MenuScreen;
import pa.GameScreen;
import services.AdService;
import services.AnalyticsLogger;
import services.CrashKeys;

/**
 * The hub the game reaches its assets, strings and outside services through. The game class
 * loads the bundle and hands in the services.
 */
public final class Analytics {
	public static I18NBundle bundle;
	public static AdService ads;
	public static AnalyticsLogger logger;
	public static CrashKeys platform;
	/** Offers made since a video last started by itself. */
	public static int adCounter;

	private static Assets assets;
	private static final Feedback feedback = new Feedback();

	private Analytics() {
	}

	public static Assets assets() {
		// Made on first use; every caller shares this one instance and its caches.
		if (assets == null)
			assets = new Assets();
		return assets;
	}

	public static Feedback feedback() {
		return feedback;
	}

	/** The rollout stage set in remote config. */
	public static int getStage() {
		// Reads through ads, so MainGame.start must have run first.
		return ads.getInt("stage", 0);
	}

	/** How item buttons behave when their count is spent, set in remote config. */
	public static int getRewardMode() {
		return ads.getInt("rewardMode", 0);
	}

	public static GameScreen getMenuScreen() {
		// A new screen on every call.
		return new MenuScreen();
	}

	/** Answers a player's action with the sound of that name. */
	public static class Feedback {
		public void log(String name) {
			// The name is the sound file without its .mp3 extension.
			assets().playSound(name);
		}
	}
}
