/*
 * Checks matching through GameController.onAniViewClick on a started mode: a joinable pair leaves
 * the model at once and its views and saved cells after a step, a tile of another id takes the
 * selection, views follow tiles a sliding rule moves, and clearing the board leads through next
 * into the following level.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.ss.gameLogic.objects.AniView;
import com.ss.gameLogic.objects.BoardView;
import com.ss.gameLogic.objects.GameConfig;

import app.MainGame;
import app.play.PlayScreen;
import board.BoardModel;
import board.Tile;
import pa.Layer;
import testsupport.GameTestBase;

public class MatchTest extends GameTestBase {

	@Test
	public void aConnectablePairIsClearedScoredAndSaved() {
		startMode(0);
		BoardModel board = BoardModel.getCurrent();
		BoardView grid = GameController.instance.tileGrid;
		// findPairs gives two tiles that can be joined, read here as entries 0 and 1.
		Array<Tile> pair = board.findPairs();
		AniView first = grid.getViewAt(pair.get(0).getRow(), pair.get(0).getCol());
		AniView second = grid.getViewAt(pair.get(1).getRow(), pair.get(1).getCol());

		GameController.instance.onAniViewClick(first);
		GameController.instance.onAniViewClick(second);
		// The model and the score change on the second click itself, before any frame runs.
		assertNull(board.getTile(pair.get(0).getRow(), pair.get(0).getCol()));
		assertNull(board.getTile(pair.get(1).getRow(), pair.get(1).getCol()));
		assertEquals(GameConfig.baseBonus, BoardModel.getCurrentScore(0));

		step(1f);
		assertNull(first.getParent());
		assertNull(second.getParent());
		// After a second both views are off the grid and the saved cell of the first tile holds
		// -1.
		assertEquals(-1, Gdx.app.getPreferences(GameConfig.prefsName)
				.getInteger("ani_0_" + pair.get(0).getRow() + "_" + pair.get(0).getCol()));
	}

	@Test
	public void aTileThatCannotBeReachedTakesTheSelection() {
		startMode(0);
		BoardModel board = BoardModel.getCurrent();
		BoardView grid = GameController.instance.tileGrid;
		AniView first = grid.getViewAt(0, 0);
		AniView other = null;
		// Scans in row-major order for the first tile whose id differs from the one at (0, 0).
		for (int r = 0; r < board.getRows() && other == null; r++)
			for (int c = 0; c < board.getCols(); c++)
				if (board.getTile(r, c).getId() != first.getModel().getId()) {
					other = grid.getViewAt(r, c);
					break;
				}

		GameController.instance.onAniViewClick(first);
		GameController.instance.onAniViewClick(other);
		assertSame(other, GameController.instance.selected);
		// Nothing is removed and no score is given.
		assertEquals(16, board.countTiles());
		assertEquals(0, BoardModel.getCurrentScore(0));
	}

	@Test
	public void viewsFollowTheTilesThatASlidingRuleMoves() {
		// The unlock value is written and the layers cleared before MainGame.start, so the rebuilt
		// menu reads it before mode 3 is started.
		Gdx.app.getPreferences(GameConfig.prefsName).putInteger("unlock", 3).flush();
		for (Layer layer : Layer.values())
			layer.getGroup().clearChildren();
		MainGame.start();
		startMode(3);
		BoardModel board = BoardModel.getCurrent();
		BoardView grid = GameController.instance.tileGrid;
		boolean moved = false;
		while (!moved) { // a pair on the top row moves nothing
			ObjectMap<Tile, Integer> rows = new ObjectMap<>();
			for (Tile[] line : board.tiles)
				for (Tile tile : line)
					if (tile != null)
						rows.put(tile, tile.getRow());
			matchPair();
			step(1f);
			for (Tile[] line : board.tiles)
				for (Tile tile : line)
					if (tile != null) {
						// A tile counts as moved when its row after the match differs from the one
						// recorded before it.
						moved |= rows.get(tile) != tile.getRow();
						AniView view = grid.getViewAt(tile.getRow(), tile.getCol());
						assertSame(tile, view.getModel());
						// Each view must hold its tile and sit at that row's y, within 0.01.
						assertEquals(grid.cellY(tile.getRow()), view.getY(), 0.01f);
					}
		}
	}

	@Test
	public void theLastPairWinsAndNextStartsTheFollowingLevel() {
		PlayScreen hud = startMode(0);
		clearBoard();
		assertTrue(BoardModel.getCurrent().isCompleted());
		assertNotNull(hud.overlayGroup);

		tap(button(hud.dialogGroup, "next"));
		step(5f);
		assertEquals(1, BoardModel.getCurrent().getLevel());
		assertFalse(BoardModel.getCurrent().isCompleted());
	}
}
