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
import board.BoardModel;
import pa.Layer;
import testsupport.GameTestBase;

public class StartTest extends GameTestBase {

	@Test
	public void choosingTheFirstModeBeginsItsFirstLevel() {
		SnapshotArray<Actor> buttons = Layer.ui.getGroup().getChildren();
		assertEquals(6, buttons.size);
		assertEquals(Touchable.enabled, buttons.get(0).getTouchable());
		assertEquals(Touchable.disabled, buttons.get(1).getTouchable());

		Actor firstMode = buttons.get(0);
		tap(firstMode);
		step(3f);

		BoardModel board = BoardModel.getCurrent();
		assertNotNull(board);
		assertEquals(0, board.getMode());
		assertEquals(0, board.getLevel());
		BoardView grid = GameController.instance.tileGrid;
		assertEquals(board.countTiles(), grid.getChildren().size);
		assertNotNull(grid.getViewAt(0, 0));
		assertEquals(Touchable.enabled, grid.getTouchable());
		assertFalse(Layer.ui.getGroup().getChildren().contains(firstMode, true));
	}
}
