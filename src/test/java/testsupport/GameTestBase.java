package testsupport;

import java.lang.reflect.Proxy;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.BeforeClass;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.ss.gameLogic.objects.GameConfig;

import app.MainGame;
import app.game.GameController;
import app.play.PlayScreen;
import board.BoardModel;
import board.Tile;
import la.Analytics;
import pa.Layer;

/**
 * Boots libGDX headless once (with a GL that does nothing, so textures and fonts load), and starts
 * every test from the game's own start on empty Preferences.
 */
public abstract class GameTestBase {
	protected static final float FRAME = 1 / 60f;

	@BeforeClass
	public static void boot() {
		// libGDX is booted once per JVM. Later test classes find Gdx.app already set and reuse it.
		if (Gdx.app != null)
			return;
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		// HudTest reads this same directory directly to check what was flushed.
		config.preferencesDirectory = ".prefs-test/";
		new HeadlessApplication(new ApplicationAdapter() {
		}, config);
		// Every GL call does nothing. int, boolean and float calls return zero or false, because
		// null would throw when unboxed. Other calls get null.
		Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] { GL20.class },
				(proxy, method, args) -> {
					Class<?> type = method.getReturnType();
					return type == int.class ? 0 : type == boolean.class ? false : type == float.class ? 0f : null;
				});
	}

	@Before
	public void startGame() {
		// Flushing after the clear also empties the file on disk, not only the values held in
		// memory.
		Gdx.app.getPreferences(GameConfig.prefsName).clear();
		Gdx.app.getPreferences(GameConfig.prefsName).flush();
		// The layer groups outlive each test, so their actors are removed before the game
		// restarts.
		for (Layer layer : Layer.values())
			layer.getGroup().clearChildren();
		BoardModel.current = null;
		BoardModel.slot = 0;
		// A new controller drops the last test's state. A test must preset its fields after this.
		GameController.instance = new GameController();
		Analytics.adCounter = 0;
		MainGame.start();
	}

	/** Chooses the mode on the menu and waits until its level has begun. */
	protected static PlayScreen startMode(int mode) {
		// The menu's buttons are the ui layer's children in mode order, so the mode is used as the
		// index.
		tap(Layer.ui.getGroup().getChildren().get(mode));
		step(3f);
		return GameController.instance.getHud();
	}

	/** Taps a connectable pair as a player would; returns its two tiles. */
	protected static Array<Tile> matchPair() {
		// A connectable pair is expected to exist. Both taps go through the same handler as a
		// player's.
		Array<Tile> pair = BoardModel.getCurrent().findPairs();
		GameController game = GameController.instance;
		game.onAniViewClick(game.tileGrid.getViewAt(pair.get(0).getRow(), pair.get(0).getCol()));
		game.onAniViewClick(game.tileGrid.getViewAt(pair.get(1).getRow(), pair.get(1).getCol()));
		return pair;
	}

	/** Matches pairs until the board is empty. */
	protected static void clearBoard() {
		while (BoardModel.getCurrent().countTiles() > 0) {
			matchPair();
			// Half a second lets each match finish before the next pair is sought.
			step(0.5f);
		}
	}

	/** Runs the layers for the given game time. */
	protected static void step(float seconds) {
		// Time advances in whole frames. Float sums may add one frame beyond the requested time.
		for (float t = 0; t < seconds; t += FRAME) {
			for (Layer layer : Layer.values())
				layer.getGroup().act(FRAME);
		}
	}

	/** A tap on a button: runs its click listeners. */
	protected static void tap(Actor actor) {
		for (EventListener listener : actor.getListeners()) {
			// Only click listeners run, and they get a null event.
			if (listener instanceof ClickListener)
				((ClickListener) listener).clicked(null, 0, 0);
		}
	}

	/** The first actor of the type under the group that passes the test. */
	protected static <T extends Actor> T find(Group group, Class<T> type, Predicate<T> test) {
		// The search is depth-first: a child is tested before the actors inside it.
		for (Actor actor : group.getChildren()) {
			if (type.isInstance(actor) && test.test(type.cast(actor)))
				return type.cast(actor);
			if (actor instanceof Group) {
				T found = find((Group) actor, type, test);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The text button under the group that reads the bundle's text for the key. */
	protected static TextButton button(Group group, String key) {
		// Buttons are matched on the bundle's text, so a changed translation changes which button
		// is found.
		return find(group, TextButton.class, b -> b.getText().toString().equals(Analytics.bundle.get(key)));
	}
}
