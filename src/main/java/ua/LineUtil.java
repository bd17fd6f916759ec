package ua;

import board.Tile;

import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;

/**
 * Helpers over a grid of tiles, where a null cell is empty. The grid may be the whole board or a
 * rectangle of it; moves are offsets, so they are the same in both.
 */
public class LineUtil {

	private LineUtil() {
	}

	/**
	 * Returns the tiles with the given id in row-major order, or an empty array.
	 */
	public static Array<Tile> getTilesById(Tile[][] tiles, int id) {
		Array<Tile> found = new Array<Tile>();
		for (int r = 0; r < tiles.length; r++) {
			for (int c = 0; c < tiles[r].length; c++) {
				Tile t = tiles[r][c];
				if (t != null && t.getId() == id) {
					found.add(t);
				}
			}
		}
		return found;
	}

	/**
	 * Adds an IndexedPair(tile, Move) for each tile of column col that slides to close the gaps
	 * toward one end: direction 0 toward the highest row, 1 toward row 0. The tile nearest that end
	 * comes last, so applying the list from the last entry to the first always moves a tile onto a
	 * cell that is already empty.
	 */
	public static void collectColumnMoves(Tile[][] tiles, ArrayList<IndexedPair<Tile, Move>> movements, int direction, int col) {
		int n = tiles.length;
		// The column is copied into a line so one routine serves rows and columns.
		Tile[] line = new Tile[n];
		for (int r = 0; r < n; r++) {
			line[r] = tiles[r][col];
		}
		collectLineMoves(line, movements, direction, true);
	}

	/**
	 * Adds the moves that close the gaps of row row, the same way collectColumnMoves does for a
	 * column: direction 0 toward the highest column, 1 toward column 0.
	 */
	public static void collectRowMoves(Tile[][] tiles, ArrayList<IndexedPair<Tile, Move>> movements, int direction, int row) {
		collectLineMoves(tiles[row].clone(), movements, direction, false);
	}

	private static void collectLineMoves(Tile[] line, ArrayList<IndexedPair<Tile, Move>> movements, int direction,
			boolean isColumn) {
		int n = line.length;
		// Direction 0 on [A, null, B, null]: B moves +1 to index 3, A moves +2 to index 2; the
		// list becomes [A+2, B+1], and B, applied first, frees the way.
		int start = direction == 0 ? n - 1 : 0;
		int step = direction == 0 ? -1 : 1;
		// walk from the target end; each tile goes to the next free slot from that end
		ArrayList<IndexedPair<Tile, Move>> lineMoves = new ArrayList<IndexedPair<Tile, Move>>();
		int slot = start;
		// The walk ends once i leaves 0 to n - 1 at either end.
		for (int i = start; i >= 0 && i < n; i += step) {
			Tile t = line[i];
			if (t == null)
				continue;
			// A tile already in its slot gets no move, so a line with no gaps adds nothing.
			if (slot != i) {
				int offset = slot - i;
				Move m = isColumn ? new Move(offset, 0) : new Move(0, offset);
				lineMoves.add(new IndexedPair<Tile, Move>(t, m));
			}
			// slot advances only past tiles, so gaps are skipped over.
			slot += step;
		}
		// the tile nearest the target end is applied first, so it goes last in the list
		for (int k = lineMoves.size() - 1; k >= 0; k--) {
			movements.add(lineMoves.get(k));
		}
	}
}
