package testsupport;

import java.lang.reflect.Proxy;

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
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.ss.gameLogic.objects.GameConfig;

import app.MainGame;
import app.game.GameController;
import board.BoardModel;
import pa.Layer;

/**
 * Boots libGDX headless once (with a GL that does nothing, so textures and fonts load), and starts
 * every test from the game's own start on empty Preferences.
 */
public abstract class GameTestBase {
	protected static final float FRAME = 1 / 60f;

	@BeforeClass
	public static void boot() {
		if (Gdx.app != null)
			return;
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.preferencesDirectory = ".prefs-test/";
		new HeadlessApplication(new ApplicationAdapter() {
		}, config);
		Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] { GL20.class },
				(proxy, method, args) -> {
					Class<?> type = method.getReturnType();
					return type == int.class ? 0 : type == boolean.class ? false : type == float.class ? 0f : null;
				});
	}

	@Before
	public void startGame() {
		Gdx.app.getPreferences(GameConfig.prefsName).clear();
		Gdx.app.getPreferences(GameConfig.prefsName).flush();
		for (Layer layer : Layer.values())
			layer.getGroup().clearChildren();
		BoardModel.current = null;
		BoardModel.slot = 0;
		GameController.instance = new GameController();
		MainGame.start();
	}

	/** Runs the layers for the given game time. */
	protected static void step(float seconds) {
		for (float t = 0; t < seconds; t += FRAME) {
			for (Layer layer : Layer.values())
				layer.getGroup().act(FRAME);
		}
	}

	/** A tap on a button: runs its click listeners. */
	protected static void tap(Actor actor) {
		for (EventListener listener : actor.getListeners()) {
			if (listener instanceof ClickListener)
				((ClickListener) listener).clicked(null, 0, 0);
		}
	}

	protected static <T extends Actor> T find(Group group, Class<T> type) {
		for (Actor actor : group.getChildren()) {
			if (type.isInstance(actor))
				return type.cast(actor);
			if (actor instanceof Group) {
				T found = find((Group) actor, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
