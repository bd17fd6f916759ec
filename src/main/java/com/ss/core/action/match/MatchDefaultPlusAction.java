/*
 * Builds the popping match by handing one pop sequence per view to MatchDefaultAction.animate.
 */
package com.ss.core.action.match;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.ss.gameLogic.objects.AniView;

/**
 * The match that pops: both views swell, then shrink away.
 */
public class MatchDefaultPlusAction {

	public static Action New(AniView view, AniView selected, Runnable onFinish) {
		return MatchDefaultAction.animate(view, pop(), selected, pop(), onFinish);
	}

	private static Action pop() {
		// Two halves of 0.15 s fill the 0.3 s that animate waits before it destroys the views.
		float half = MatchDefaultAction.SECONDS / 2;
		return Actions.sequence(Actions.scaleTo(1.3f, 1.3f, half), Actions.scaleTo(0, 0, half));
	}
}
