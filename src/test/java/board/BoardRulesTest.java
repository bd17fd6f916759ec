/*
 * Tests the board model on its own, with no screen: pair paths, the settling and gravity rules of
 * modes 1 to 4, shuffling, and save and load. Boards are built either from letter rows or with
 * fillBoard for a level and mode. After each move, assertInPlace checks that every tile's own row
 * and column match the cell that holds it. GameTestBase still runs before each test, so the save
 * test starts on empty preferences.
 */
package board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.ss.gameLogic.objects.GameConfig;

import testsupport.GameTestBase;

public class BoardRulesTest extends GameTestBase {

	/** Mode 0 level 0 (4 x 4, no rules) laid out from rows of letters; '.' is an empty cell. */
	private static BoardModel board(String... rows) {
		// Letters become ids by their offset from 'A', so A is 0. The X cells share one id and act
		// as blockers between the two A tiles.
		BoardModel board = new BoardModel(0, 0);
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < rows[r].length(); c++)
				if (rows[r].charAt(c) != '.')
					board.tiles[r][c] = new Tile(rows[r].charAt(c) - 'A', r, c);
		return board;
	}

	/**
	 * The path holds one list per straight leg: one for a straight line, two for one turn, three
	 * for two turns. It is null when no path exists.
	 */
	private static ArrayList path(BoardModel board, int r1, int c1, int r2, int c2) {
		return board.findPath(board.getTile(r1, c1), board.getTile(r2, c2));
	}

	@Test
	public void pairsJoinWithAtMostTwoTurnsThroughEmptyCellsOrTheOuterRing() {
		assertEquals(1, path(board("XXXX", "A..A", "XXXX", "XXXX"), 1, 0, 1, 3).size());
		// From (1,0) the path runs right to (1,2), then down to the second A at (3,2): one turn.
		assertEquals(2, path(board("XXXX", "A..X", "XX.X", "XXAX"), 1, 0, 3, 2).size());
		// (1,0) runs right to (1,1), down to (2,1), then right to (2,3): two turns.
		assertEquals(3, path(board("XXXX", "A.XX", "X..A", "XXXX"), 1, 0, 2, 3).size());
		ArrayList<ArrayList<Tile>> ring = path(board("AXXA", "XXXX", "XXXX", "XXXX"), 0, 0, 0, 3);
		assertEquals(3, ring.size());
		// The middle leg runs through row -1, just outside the board, above the two tiles.
		assertEquals(-1, ring.get(1).get(0).getRow());
		// Reaching (3,3) from (0,0) would take three turns, so no path is allowed.
		assertNull(path(board("A.XX", "X.XX", "X...", "XXXA"), 0, 0, 3, 3));
		// Different letters never join, even though a route around the ring is open.
		assertNull(path(board("AXXB", "XXXX", "XXXX", "XXXX"), 0, 0, 0, 3));
	}

	private static BoardModel filled(int level, int mode) {
		BoardModel board = new BoardModel(level, mode);
		board.fillBoard();
		return board;
	}

	private static void assertInPlace(BoardModel board) {
		for (int r = 0; r < board.getRows(); r++)
			for (int c = 0; c < board.getCols(); c++)
				if (board.getTile(r, c) != null)
					assertEquals(Arrays.asList(r, c), Arrays.asList(board.getTile(r, c).getRow(), board.getTile(r, c).getCol()));
	}

	@Test
	public void aSlidingRuleClosesEveryGapTowardItsEnd() {
		BoardModel board = filled(0, 3); // one area over the board, columns sliding to the last row
		Tile top = board.getTile(0, 2);
		board.clearTile(5, 2);
		board.clearTile(3, 2);
		board.clearTile(4, 4);
		board.settleMatches();
		// On the 6 x 6 board, 36 tiles minus the three cleared leave 33.
		assertEquals(33, board.countTiles());
		// Column 2 loses rows 3 and 5, so its four remaining tiles fill rows 2 to 5. The top tile
		// moves from row 0 to row 2, leaving rows 0 and 1 empty.
		assertSame(top, board.getTile(2, 2));
		assertNull(board.getTile(1, 2));
		// Column 4 loses row 4, so its tiles above shift down one row and row 0 empties.
		assertNull(board.getTile(0, 4));
		assertInPlace(board);
	}

	@Test
	public void aLinkedRuleClosesTheGapOfTheRemovedTile() {
		BoardModel board = filled(0, 4); // one area over the board, columns closing toward the last row
		Tile above = board.getTile(1, 3);
		Tile below = board.getTile(3, 3);
		Tile removed = board.getTile(2, 3);
		board.clearTile(2, 3);
		board.settleLinked(removed);
		assertEquals(35, board.countTiles());
		// Only the tiles above the gap move, each down one row; the tile below stays put and the
		// top cell empties.
		assertSame(above, board.getTile(2, 3));
		assertSame(below, board.getTile(3, 3));
		assertNull(board.getTile(0, 3));
		assertInPlace(board);
	}

	@Test
	public void gravityTurnsEachLineByOneCell() {
		BoardModel rows = filled(0, 1); // axis 0, direction 0: down one row, the last row to the first
		Tile last = rows.getTile(5, 1);
		Tile first = rows.getTile(0, 1);
		rows.applyGravity();
		// Row 5 wraps around to row 0, and every other row moves down one.
		assertSame(last, rows.getTile(0, 1));
		assertSame(first, rows.getTile(1, 1));
		assertInPlace(rows);

		BoardModel cols = filled(0, 2); // axis 1, direction 1: one column toward column 0
		Tile left = cols.getTile(2, 0);
		Tile next = cols.getTile(2, 1);
		cols.applyGravity();
		// Column 1 moves to column 0, and column 0 wraps around to column 5, so no tile is lost.
		assertSame(next, cols.getTile(2, 0));
		assertSame(left, cols.getTile(2, 5));
		assertEquals(36, cols.countTiles());
		assertInPlace(cols);
	}

	private static int[] ids(BoardModel board) {
		// Collects only the occupied cells, sorted, so an empty cell adds nothing to the
		// comparison.
		int[] ids = new int[board.countTiles()];
		int i = 0;
		for (Tile[] row : board.tiles)
			for (Tile tile : row)
				if (tile != null)
					ids[i++] = tile.getId();
		Arrays.sort(ids);
		return ids;
	}

	@Test
	public void shuffleKeepsTheIdsAndTheCells() {
		BoardModel board = filled(1, 0);
		// The emptied corner must still be empty after the shuffle, so empty cells do not move.
		board.clearTile(0, 0);
		int[] before = ids(board);
		board.shuffleTiles();
		assertEquals(Arrays.toString(before), Arrays.toString(ids(board)));
		assertNull(board.getTile(0, 0));
		assertInPlace(board);
	}

	@Test
	public void aSavedBoardLoadsBackUnlessItsSizeNoLongerFitsTheLevel() {
		BoardModel board = filled(1, 0);
		board.clearTile(2, 3);
		board.timeLeft = 42f;
		board.setBestCombo(3);
		// save takes no board argument; the checks below expect it to write the board just built.
		BoardModel.save();

		BoardModel loaded = BoardModel.load();
		assertNotNull(loaded);
		assertEquals(1, loaded.getLevel());
		assertEquals(42f, loaded.getTimeLeft(), 0f);
		assertEquals(3, loaded.getBestCombo());
		for (int r = 0; r < board.getRows(); r++)
			for (int c = 0; c < board.getCols(); c++)
				assertEquals(board.getTile(r, c) == null ? -1 : board.getTile(r, c).getId(),
						loaded.getTile(r, c) == null ? -1 : loaded.getTile(r, c).getId());

		// A stored row count of 4 no longer fits level 1's size, so load gives up and returns
		// null.
		Gdx.app.getPreferences(GameConfig.prefsName).putInteger("row_0", 4).flush();
		assertNull(BoardModel.load());
	}
}
