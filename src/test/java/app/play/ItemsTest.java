package app.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.ss.gameLogic.objects.AniView;
import com.ss.gameLogic.objects.GameConfig;

import ab.TextActor;
import app.game.GameController;
import board.BoardModel;
import board.Tile;
import testsupport.GameTestBase;

public class ItemsTest extends GameTestBase {

	/**
	 * Flattens the grid row by row, writing -1 for an empty cell; on a 4 x 4 board, cell (1,2)
	 * lands at index 1*4+2 = 6.
	 */
	private static int[] ids(BoardModel board) {
		int[] ids = new int[board.getRows() * board.getCols()];
		for (int r = 0; r < board.getRows(); r++)
			for (int c = 0; c < board.getCols(); c++)
				ids[r * board.getCols() + c] = board.getTile(r, c) == null ? -1 : board.getTile(r, c).getId();
		return ids;
	}

	@Test
	public void hintMarksAConnectablePairAndSpendsOne() {
		PlayScreen hud = startMode(0);
		tap(hud.hintTable.findActor("hint"));
		Array<Tile> marked = new Array<>();
		// No pair has been matched yet, so every cell holds a tile and no null check is needed.
		for (Tile[] line : BoardModel.getCurrent().tiles)
			for (Tile tile : line)
				if (tile.isSelected())
					marked.add(tile);
		assertEquals(2, marked.size);
		// The two marked tiles must be connectable, not just two tiles of the same kind.
		assertNotNull(BoardModel.getCurrent().findPath(marked.get(0), marked.get(1)));
		assertEquals(GameConfig.startHints() - 1, BoardModel.getHints(0));
		assertEquals("" + (GameConfig.startHints() - 1), ((TextActor) hud.hintTable.findActor("hint")).getLabel().getText().toString());
	}

	@Test
	public void shuffleDealsTheSameTilesAgainAndSpendsASwap() {
		PlayScreen hud = startMode(0);
		// A hint is shown first so the test can check that the shuffle also removes its marks.
		tap(hud.hintTable.findActor("hint"));
		int[] before = ids(BoardModel.getCurrent());
		tap(hud.hintTable.findActor("shuffle"));
		int[] after = ids(BoardModel.getCurrent());
		assertEquals(GameConfig.startSwaps() - 1, BoardModel.getSwaps(0));
		for (Tile[] line : BoardModel.getCurrent().tiles)
			for (Tile tile : line)
				assertFalse("a hint mark outlives the shuffle", tile.isSelected());
		// Sorting both arrays compares the tiles as a multiset, ignoring where each one landed.
		Arrays.sort(before);
		Arrays.sort(after);
		assertEquals(Arrays.toString(before), Arrays.toString(after));
		// One frame lets the grid redraw. The view at (0,0) must then show the "ani" region for
		// the id of its current model, proving the view follows the shuffled board.
		step(FRAME);
		AniView view = GameController.instance.tileGrid.getViewAt(0, 0);
		Image picture = (Image) view.getChildren().get(0);
		assertEquals(AniView.textures.findRegion("ani", view.getModel().getId()),
				((TextureRegionDrawable) picture.getDrawable()).getRegion());
	}

	@Test
	public void rocketsClearThreePairsThenTheGridTakesTapsAgain() {
		PlayScreen hud = startMode(0);
		TextActor rocket = hud.hintTable.findActor("rocket");
		assertEquals("" + GameConfig.startRockets(), rocket.getLabel().getText().toString());
		tap(rocket);
		// Touch is disabled on the grid while the rockets fly, so the player cannot tap tiles at
		// the same time.
		assertEquals(Touchable.disabled, GameController.instance.tileGrid.getTouchable());
		step(5f);
		// Three pairs leave 16 - 6 = 10 tiles, and the grid must hold the same number of views as
		// the model.
		assertEquals(10, BoardModel.getCurrent().countTiles());
		assertEquals(10, GameController.instance.tileGrid.getChildren().size);
		assertEquals(Touchable.enabled, GameController.instance.tileGrid.getTouchable());
		assertEquals(Touchable.enabled, hud.hintTable.getTouchable());
		assertEquals(GameConfig.startRockets() - 1, BoardModel.getRockets(0));
		assertEquals("" + BoardModel.getRockets(0), rocket.getLabel().getText().toString());
	}

	@Test
	public void autoPlaysOnePairThroughTheTapPath() {
		PlayScreen hud = startMode(0);
		// The auto item is called through the callback directly, with the name and 0 as its only
		// real arguments.
		hud.itemCallback.onItem(null, "auto", 0, null);
		step(1f);
		// A single pair is removed (16 to 14 tiles) and scored exactly as a tapped pair, with one
		// base bonus.
		assertEquals(14, BoardModel.getCurrent().countTiles());
		assertEquals(GameConfig.baseBonus, BoardModel.getCurrentScore(0));
	}

	@Test
	public void everySecondIntroOffersToRemoveTheLowestKind() {
		// One intro already counts as finished, so this start is the second one and brings up the
		// removal offer.
		GameController.instance.finishedIntros = 1;
		PlayScreen hud = startMode(0);
		// The group found first gives the kind and the number of tiles the offer removes. For a
		// group of two tiles, 16 - 2 = 14 should remain, and the first group afterwards has a
		// higher id.
		int lowest = BoardModel.getCurrent().findFirstGroup().first().getId();
		int count = BoardModel.getCurrent().findFirstGroup().size;
		tap(button(hud.noticeGroup, "watchnow"));
		step(2f);
		assertEquals(16 - count, BoardModel.getCurrent().countTiles());
		assertTrue(BoardModel.getCurrent().findFirstGroup().first().getId() > lowest);
		assertEquals(16 - count, GameController.instance.tileGrid.getChildren().size);
	}

	@Test
	public void aRewardedHintGivesHintsAndSwaps() {
		PlayScreen hud = startMode(0);
		// With no hints left, the tap takes the reward path instead of marking a pair.
		BoardModel.setHints(0, 0);
		tap(hud.hintTable.findActor("hint"));
		assertEquals(GameConfig.getHintBonus(), BoardModel.getHints(0));
		// Swaps are not spent here, so their count is the starting stock plus the bonus.
		assertEquals(GameConfig.startSwaps() + GameConfig.getSwapBonus(), BoardModel.getSwaps(0));
		assertEquals("" + GameConfig.getHintBonus(), ((TextActor) hud.hintTable.findActor("hint")).getLabel().getText().toString());
	}
}
