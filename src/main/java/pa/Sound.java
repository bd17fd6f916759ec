package pa;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.ObjectMap;
import com.ss.gameLogic.objects.GameConfig;

/**
 * Plays the sounds under sounds/ and keeps the sound, music and vibrate switches in Preferences.
 */
public final class Sound {
	/**
	 * Each file is loaded on its first play and then reused; nothing here disposes them.
	 */
	private static final ObjectMap<String, com.badlogic.gdx.audio.Sound> loaded = new ObjectMap<>();

	private Sound() {
	}

	public static void play(String file) {
		// With sound off, a file never played is never loaded.
		if (!isSoundOn())
			return;
		com.badlogic.gdx.audio.Sound sound = loaded.get(file);
		if (sound == null) {
			sound = Gdx.audio.newSound(Gdx.files.internal("sounds/" + file));
			loaded.put(file, sound);
		}
		sound.play();
	}

	/** Stops a sound that play() started; a name that was never played stops nothing. */
	public static void stop(String file) {
		com.badlogic.gdx.audio.Sound sound = loaded.get(file);
		// A name never played has no entry, so nothing is stopped.
		if (sound != null)
			sound.stop();
	}

	private static Preferences prefs() {
		return Gdx.app.getPreferences(GameConfig.prefsName);
	}

	private static void putSwitch(String key, boolean on) {
		// flush writes at once, so the switch is kept after a restart.
		prefs().putBoolean(key, on).flush();
	}

	public static boolean isSoundOn() {
		// Every switch reads as on until it is first set.
		return prefs().getBoolean("sound", true);
	}

	public static void setSoundOn(boolean on) {
		putSwitch("sound", on);
	}

	public static boolean isMusicOn() {
		return prefs().getBoolean("music", true);
	}

	public static void setMusicOn(boolean on) {
		putSwitch("music", on);
	}

	public static boolean isVibrateOn() {
		return prefs().getBoolean("vibrate", true);
	}

	public static void setVibrateOn(boolean on) {
		putSwitch("vibrate", on);
	}
}
