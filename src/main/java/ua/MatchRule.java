package ua;

import board.Tile;

import java.util.ArrayList;

import ra.LevelConfig;

/**
 * A rule of the level acting on a rectangular area of the board. Types 3 to 6 slide the area's
 * tiles toward one end of each line after every match (BoardModel.settleMatches); other types are
 * linked rules, which close the gap in a removed tile's line (BoardModel.settleLinked).
 */
public class MatchRule {

	/** The rules of the level last passed to init. */
	public static ArrayList<MatchRule> rules = new ArrayList<MatchRule>();

	public int type;
	/** 0: the lines are the area's columns; 1: its rows. */
	public int orientation;
	/** 0: tiles slide toward the highest index of a line; 1: toward index 0. */
	public int direction;
	/** The area's board cells, cells[areaRow][areaCol]. */
	public Point[][] cells;

	// the board's array, filled after init, so it is read at call time
	private final Tile[][] tiles;

	/**
	 * data is {type, orientation, direction, r0, c0, r1, c1}, the area running from (r0, c0) to
	 * (r1, c1) inclusive.
	 */
	public MatchRule(int[] data, Tile[][] tiles) {
		this.tiles = tiles;
		this.type = data[0];
		this.orientation = data[1];
		this.direction = data[2];
		// Area from (1, 2) to (3, 4) is 3 x 3. An r1 below r0 or c1 below c0 gives a negative size
		// and throws.
		cells = new Point[data[5] - data[3] + 1][data[6] - data[4] + 1];
		for (int r = 0; r < cells.length; r++) {
			for (int c = 0; c < cells[r].length; c++) {
				// Cells are board coordinates and are not bounds-checked here; an area past the
				// board throws in getTiles.
				cells[r][c] = new Point(data[3] + r, data[4] + c);
			}
		}
	}

	/**
	 * Builds rules afresh from the rule data of the level. tiles is kept, not copied.
	 */
	public static void init(int level, int mode, Tile[][] tiles) {
		// A new list rather than a cleared one, so a list taken earlier keeps the previous rules.
		rules = new ArrayList<MatchRule>();
		LevelConfig lc = LevelConfig.get(level, mode);
		for (int[] data : lc.rules) {
			rules.add(new MatchRule(data, tiles));
		}
	}

	/** True for the types that slide the whole area after a match. */
	public boolean isSliding() {
		return type >= 3 && type <= 6;
	}

	/**
	 * Returns the tiles now at the area's cells, in the shape of cells.
	 */
	public Tile[][] getTiles() {
		// Assumes the area has at least one row.
		Tile[][] area = new Tile[cells.length][cells[0].length];
		for (int r = 0; r < cells.length; r++) {
			for (int c = 0; c < cells[r].length; c++) {
				Point p = cells[r][c];
				area[r][c] = tiles[p.row][p.col];
			}
		}
		return area;
	}

	/**
	 * For a linked rule and a removed tile whose cell lies in the area, returns the moves
	 * (IndexedPair(tile, Move), to be applied from the last to the first) that close the gap in
	 * that tile's line. The list is empty for a sliding rule or a tile outside the area.
	 */
	public ArrayList<IndexedPair<Tile, Move>> arrangeLinked(Tile tile) {
		ArrayList<IndexedPair<Tile, Move>> movements = new ArrayList<IndexedPair<Tile, Move>>();
		if (isSliding())
			return movements;
		Point first = cells[0][0];
		// Area starting at (2, 1): a tile at (4, 3) is area cell (2, 2).
		int areaRow = tile.getRow() - first.row;
		int areaCol = tile.getCol() - first.col;
		if (areaRow < 0 || areaRow >= cells.length || areaCol < 0 || areaCol >= cells[0].length)
			return movements;
		// An orientation other than 0 or 1 returns the empty list.
		if (orientation == 0) {
			// getTiles reads the board now, so the removed tile's cell must already be null for
			// its gap to be seen. Offsets computed on the area hold on the board.
			LineUtil.collectColumnMoves(getTiles(), movements, direction, areaCol);
		} else if (orientation == 1) {
			LineUtil.collectRowMoves(getTiles(), movements, direction, areaRow);
		}
		return movements;
	}
}
