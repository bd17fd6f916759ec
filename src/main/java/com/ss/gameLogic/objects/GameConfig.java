package com.ss.gameLogic.objects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;

/**
 * The game's fixed numbers: scores, item counts, mode names and colours, ad pacing, and where
 * gameplay events are sent.
 */
public final class GameConfig {
	/** Score for each whole second left when a level is cleared. */
	public static int scorePerSecond = 10;
	/** Score for each match, before the combo count is added. */
	public static int baseBonus = 100;
	/**
	 * The Preferences file name; under a new name the user id is made again.
	 */
	public static String prefsName = "tilepairs";

	/**
	 * The length of levelNames sets how many modes there are; levelColors needs at least as many
	 * entries.
	 */
	public static String[] levelNames = { "Novice", "Easy", "Normal", "Hard", "Expert", "Master" };
	public static Color[] levelColors = { Color.LIME, Color.CYAN, Color.GOLD, Color.ORANGE, Color.SCARLET,
			Color.VIOLET };

	/** The system property that points the event requests at a server; by default this machine. */
	public static final String BASE_URL_PROPERTY = "event.baseUrl";

	private GameConfig() {
	}

	public static int getVibrateMs() {
		return 30;
	}

	/** A random id made on the first call and kept in Preferences. */
	public static String getUserId() {
		Preferences prefs = Gdx.app.getPreferences(prefsName);
		String id = prefs.getString("userId", "");
		if (id.isEmpty()) {
			// 64 random bits in hex, up to 16 digits; leading zeros are dropped, so ids vary in
			// length.
			id = Long.toHexString(MathUtils.random.nextLong());
			// Flushed at once so later calls and later runs get the same id.
			prefs.putString("userId", id).flush();
		}
		return id;
	}

	public static String getBaseUrl() {
		// Read on every call, so the property can be set at any time before a request.
		return System.getProperty(BASE_URL_PROPERTY, "http://localhost:8080/");
	}

	public static int getDefaultHints() {
		return 3;
	}

	public static int getDefaultSwaps() {
		return 3;
	}

	public static int getDefaultRockets() {
		return 1;
	}

	public static int startHints() {
		return 3;
	}

	public static int startSwaps() {
		return 3;
	}

	public static int startRockets() {
		return 1;
	}

	public static int getHintBonus() {
		return 3;
	}

	public static int getSwapBonus() {
		return 2;
	}

	/** No leaderboard service is joined to the game. */
	public static boolean isLeaderboardEnabled() {
		return false;
	}

	/** Interstitials shown before a rewarded video is offered instead. */
	public static int getMaxRetries() {
		return 3;
	}

	/** Offers made before one counts down and starts its video by itself. */
	public static int getVideoInterval() {
		return 2;
	}
}
