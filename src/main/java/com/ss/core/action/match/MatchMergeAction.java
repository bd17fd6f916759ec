package com.ss.core.action.match;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.ss.gameLogic.objects.AniView;

/**
 * The match where the two views meet halfway between their cells and vanish there.
 */
public class MatchMergeAction {

	public static Action New(AniView view, AniView selected, Runnable onFinish) {
		// The meeting point is fixed when the action is made; e.g. views at x 0 and 160 meet at
		// 80.
		float x = (view.getX() + selected.getX()) / 2;
		float y = (view.getY() + selected.getY()) / 2;
		return MatchDefaultAction.animate(view, meet(x, y), selected, meet(x, y), onFinish);
	}

	private static Action meet(float x, float y) {
		return Actions.parallel(Actions.moveTo(x, y, MatchDefaultAction.SECONDS),
				Actions.fadeOut(MatchDefaultAction.SECONDS));
	}
}
