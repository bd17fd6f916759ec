package pa;

import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * The stage's two layers: ui holds the screens' HUD and the board, top the dialogs and rockets
 * drawn over them.
 */
public enum Layer {
	ui, top;

	/**
	 * One group per constant, shared by every screen.
	 */
	private final Group group = new Group();

	public Group getGroup() {
		return group;
	}
}
