package com.ss.core.action.match;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Array;
import com.ss.gameLogic.objects.AniView;

import board.BoardModel;
import board.Tile;

/**
 * The special item's match: the two views merge, and once the board has settled the pair that the
 * board finds next is marked, as a hint marks it.
 */
public class MatchFindPairAction {

	public static Action New(AniView view, AniView selected, BoardModel board, Runnable onFinish) {
		return MatchMergeAction.New(view, selected, () -> {
			// Runs first so the board has settled before findPairs picks the next pair. An empty
			// result marks nothing.
			onFinish.run();
			Array<Tile> pair = board.findPairs();
			for (Tile tile : pair)
				tile.setSelected(true);
		});
	}
}
