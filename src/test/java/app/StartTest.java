/*
 * Drives the game from its mode menu through the GameTestBase helpers: choosing a mode starts its
 * first level, a game left through the pause menu comes back on resume, and clearing a saved board
 * and pressing next twice changes which menu buttons take taps.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.SnapshotArray;
import com.ss.gameLogic.objects.BoardView;

import app.game.GameController;
import app.play.PlayScreen;
import board.BoardModel;
import pa.Layer;
import testsupport.GameTestBase;

public class StartTest extends GameTestBase {

	@Test
	public void choosingTheFirstModeBeginsItsFirstLevel() {
		SnapshotArray<Actor> buttons = Layer.ui.getGroup().getChildren();
		// The menu puts six buttons on the ui layer; at the start only the first takes taps.
		assertEquals(6, buttons.size);
		assertEquals(Touchable.enabled, buttons.get(0).getTouchable());
		assertEquals(Touchable.disabled, buttons.get(1).getTouchable());

		Actor firstMode = buttons.get(0);
		tap(firstMode);
		// step advances frames; three seconds let the level start before the board is read.
		step(3f);

		BoardModel board = BoardModel.getCurrent();
		assertNotNull(board);
		assertEquals(0, board.getMode());
		assertEquals(0, board.getLevel());
		BoardView grid = GameController.instance.tileGrid;
		// The grid holds one view per tile of the board.
		assertEquals(board.countTiles(), grid.getChildren().size);
		assertNotNull(grid.getViewAt(0, 0));
		assertEquals(Touchable.enabled, grid.getTouchable());
		assertFalse(Layer.ui.getGroup().getChildren().contains(firstMode, true));
	}

	@Test
	public void aGameLeftForTheMenuResumesWhereItStood() {
		PlayScreen hud = startMode(0);
		matchPair();
		step(1f);
		tap(hud.pauseButton);
		tap(button(hud.pauseGroup, "exit"));
		step(1f);

		PlayScreen again = startMode(0);
		tap(button(again.noticeGroup, "resume"));
		step(3f);
		BoardModel board = BoardModel.getCurrent();
		assertEquals(0, board.getLevel());
		// Sixteen tiles at the start less the one pair matched before leaving.
		assertEquals(14, board.countTiles());
		assertEquals(14, GameController.instance.tileGrid.getChildren().size);
	}

	@Test
	public void finishingTheLastLevelOfAModeUnlocksTheNext() {
		// This board is saved first, so resume loads it instead of a fresh level.
		new BoardModel(2, 0).fillBoard();
		BoardModel.save();
		PlayScreen hud = startMode(0);
		tap(button(hud.noticeGroup, "resume"));
		step(3f);
		clearBoard();
		tap(button(hud.dialogGroup, "next"));
		step(2f);
		tap(button(hud.dialogGroup, "next"));
		step(3f);

		assertEquals(1, BoardModel.getUnlockedLevel());
		// Menu button 1 now takes taps while button 2 still does not.
		assertEquals(Touchable.enabled, Layer.ui.getGroup().getChildren().get(1).getTouchable());
		assertEquals(Touchable.disabled, Layer.ui.getGroup().getChildren().get(2).getTouchable());
	}
}
