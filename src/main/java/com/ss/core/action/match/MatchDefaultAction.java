package com.ss.core.action.match;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.ss.gameLogic.objects.AniView;

/**
 * The plain match: both views shrink and fade where they stand.
 */
public class MatchDefaultAction {
	static final float SECONDS = 0.3f;

	public static Action New(AniView view, AniView selected, Runnable onFinish) {
		return animate(view, Actions.parallel(Actions.scaleTo(0, 0, SECONDS), Actions.fadeOut(SECONDS)), selected,
				Actions.parallel(Actions.scaleTo(0, 0, SECONDS), Actions.fadeOut(SECONDS)), onFinish);
	}

	/**
	 * Runs each view's animation, then destroys both views and runs onFinish. The returned action is
	 * added to the grid.
	 */
	static Action animate(AniView view, Action viewAnimation, AniView selected, Action selectedAnimation,
			Runnable onFinish) {
		// Both animations start at once, and the delay waits SECONDS. Each must last no longer
		// than that, since the views are destroyed when the delay ends.
		return Actions.sequence(Actions.addAction(viewAnimation, view), Actions.addAction(selectedAnimation, selected),
				Actions.delay(SECONDS), Actions.run(() -> {
					view.destroy();
					selected.destroy();
					// Runs only after both views are off the stage.
					onFinish.run();
				}));
	}
}
