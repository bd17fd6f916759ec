package za;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * A group of the given size that holds a dialog or a column of buttons. Only its children take
 * taps: the panel's own area lets them through to what lies under it.
 */
public class PanelGroup extends Group {

	public PanelGroup(float width, float height) {
		setSize(width, height);
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		Actor hit = super.hit(x, y, touchable);
		// The panel's own area returns null, so taps there reach actors beneath; its children
		// still take taps.
		return hit == this ? null : hit;
	}
}
