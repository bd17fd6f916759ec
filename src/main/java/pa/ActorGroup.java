package pa;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * A group that a dialog can hold still: while its taps are blocked, or while a panel is shown over
 * it, it neither acts (its timers and animations wait) nor takes taps.
 */
public class ActorGroup extends Group {
	private boolean touchBlocked;
	private boolean shown;

	public void setTouchBlocked(boolean blocked) {
		touchBlocked = blocked;
	}

	public void setShown(boolean shown) {
		this.shown = shown;
	}

	@Override
	public void act(float delta) {
		// Either flag alone holds the group still; both must be cleared for it to act.
		if (!touchBlocked && !shown)
			super.act(delta);
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// null lets the tap fall through to actors under the group.
		if (touchBlocked || shown)
			return null;
		return super.hit(x, y, touchable);
	}
}
