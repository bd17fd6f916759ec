package pa;

/**
 * A screen of the game: it builds its actors into the layers in init().
 */
public abstract class GameScreen {

	public abstract void init();

	public void dispose() {
	}

	public void hide() {
	}

	/** Clears and hides this screen's layers, then builds the next screen. */
	public void setScreen(GameScreen newScreen) {
		// Layers are emptied before hide and dispose, and init builds into empty layers.
		for (Layer layer : Layer.values())
			layer.getGroup().clearChildren();
		hide();
		dispose();
		newScreen.init();
	}
}
