package app;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.ScreenUtils;

import la.Analytics;
import pa.Layer;
import pa.Screen;
import services.AdService;
import services.AnalyticsLogger;
import services.CrashKeys;
import services.RemoteConfig;

/**
 * The game: a stage over the y-down world with the ui and top layers, the strings and services
 * handed to Analytics, and the menu screen first.
 */
public class MainGame extends ApplicationAdapter {
	private Stage stage;

	@Override
	public void create() {
		stage = new Stage(Screen.viewport);
		// Layers are added in declared order, so later layers draw above earlier ones and get taps
		// first.
		for (Layer layer : Layer.values())
			stage.addActor(layer.getGroup());
		Gdx.input.setInputProcessor(stage);
		start();
	}

	/** Loads the strings, hands the services to Analytics and opens the menu screen. */
	public static void start() {
		Analytics.bundle = I18NBundle.createBundle(Gdx.files.internal("i18n/strings"));
		Analytics.ads = new AdService(new RemoteConfig());
		Analytics.logger = new AnalyticsLogger();
		Analytics.platform = new CrashKeys();
		// Runs after the bundle and services are set, since the menu's init reads
		// Analytics.bundle.
		Analytics.getMenuScreen().init();
	}

	@Override
	public void resize(int width, int height) {
		// true recentres the camera on the world after every resize.
		stage.getViewport().update(width, height, true);
	}

	@Override
	public void render() {
		ScreenUtils.clear(Color.DARK_GRAY);
		// Capping the step at 1/30 s, two frames at 60 FPS, keeps a stall from jumping actions and
		// timers far ahead.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		stage.draw();
	}

	@Override
	public void dispose() {
		stage.dispose();
	}
}
