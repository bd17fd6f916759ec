package pa;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * The 720 x 1280 world the game places its actors in, seen through a y-down camera: y grows
 * downward, so the HUD sits at small y and a panel's title at negative y above its buttons.
 */
public final class Screen {
	public static final float WIDTH = 720f;
	public static final float HEIGHT = 1280f;

	/** The game's stage is made on this viewport. */
	public static final Viewport viewport = createViewport();

	private Screen() {
	}

	private static Viewport createViewport() {
		OrthographicCamera camera = new OrthographicCamera();
		// true makes y grow downward, with (0, 0) at the top-left corner.
		camera.setToOrtho(true, WIDTH, HEIGHT);
		// The world stays WIDTH x HEIGHT whatever the window; FitViewport keeps the aspect and
		// letterboxes the rest.
		return new FitViewport(WIDTH, HEIGHT, camera);
	}

	public static void addToLayer(Layer layer, Actor actor) {
		layer.getGroup().addActor(actor);
	}

	public static float getWidth() {
		return WIDTH;
	}

	public static float getHeight() {
		return HEIGHT;
	}

	public static float getViewWidth() {
		return viewport.getWorldWidth();
	}

	public static float getViewHeight() {
		return viewport.getWorldHeight();
	}

	/** The stage point of the actor's point (x, y) measured from its corner or centre named by align. */
	public static Vector2 localCoords(Actor actor, float x, float y, int align) {
		// Actor at (100, 200), 50 x 40, align centre: getX(align) - getX() = 25 and getY(align) -
		// getY() = 20, so the local point is (25 + x, 20 + y).
		Vector2 point = new Vector2(actor.getX(align) - actor.getX() + x, actor.getY(align) - actor.getY() + y);
		return actor.localToStageCoordinates(point);
	}
}
