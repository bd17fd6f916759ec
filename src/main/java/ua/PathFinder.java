package ua;

import board.Tile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.PriorityQueue;

/**
 * Finds the line that joins two tiles under the pair rule: at most three straight segments (two
 * turns) through empty cells, which may run along the ring one cell outside the board. A null cell
 * of tiles is empty; ring cells are always empty.
 */
public class PathFinder {

	/** Most turns a line may make. */
	public static final int MAX_TURNS = 2;

	/**
	 * Direction d is 0 up, 1 right, 2 down, 3 left; (d + 2) % 4 is its reverse.
	 */
	private static final int[] DR = { -1, 0, 1, 0 };
	private static final int[] DC = { 0, 1, 0, -1 };

	private final Tile[][] tiles;
	private final int rows;
	private final int cols;
	// the grid with its ring: a cell (r, c) of the board is (r + 1, c + 1) here
	private final int width;
	private final int height;

	private int[] parent;
	private Point from;
	/**
	 * -1 means no line was found; buildPath then leaves path empty.
	 */
	private int endState = -1;

	/**
	 * The line found by the last successful canConnect after buildPath: one list per straight
	 * segment, from a to b, as Tile markers with id -1; consecutive segments share their corner.
	 */
	public ArrayList<ArrayList<Tile>> path = new ArrayList<ArrayList<Tile>>();

	public PathFinder(Tile[][] tiles, int rows, int cols) {
		this.tiles = tiles;
		this.rows = rows;
		this.cols = cols;
		this.width = cols + 2;
		this.height = rows + 2;
	}

	/**
	 * True when a line of at most three segments joins a and b. Both end cells are taken as the
	 * tiles themselves; every other cell on the line must be empty. Among the lines found, the one
	 * with the fewest turns, then the fewest cells, is kept for buildPath.
	 */
	public boolean canConnect(Point a, Point b) {
		endState = -1;
		from = a;
		// A cell cannot pair with itself.
		if (a.row == b.row && a.col == b.col) {
			return false;
		}
		int cells = width * height;
		// A state is a cell times 4 plus the direction it was entered in, since the turns still
		// allowed depend on that direction.
		int states = cells * 4;
		// turns weigh more than any number of steps, so the cost orders by turns, then steps
		long turnWeight = states + 1L;
		long[] cost = new long[states];
		Arrays.fill(cost, Long.MAX_VALUE);
		parent = new int[states];
		Arrays.fill(parent, -1);
		PriorityQueue<long[]> queue = new PriorityQueue<long[]>(
				(x, y) -> Long.compare(x[0], y[0]));

		for (int d = 0; d < 4; d++) {
			int r = a.row + DR[d];
			int c = a.col + DC[d];
			if (!passable(r, c, a, b))
				continue;
			int s = state(r, c, d);
			// The first step out of a counts one cell and no turn, whatever its direction.
			cost[s] = 1;
			queue.add(new long[] { 1, s });
		}

		while (!queue.isEmpty()) {
			long[] top = queue.poll();
			int s = (int) top[1];
			// An entry whose cost was since lowered is stale and skipped.
			if (top[0] != cost[s])
				continue;
			int d = s % 4;
			int cell = s / 4;
			int r = cell / width - 1;
			int c = cell % width - 1;
			// The first time b is taken from the queue it has the fewest turns, then the fewest
			// cells.
			if (r == b.row && c == b.col) {
				endState = s;
				return true;
			}
			long turns = cost[s] / turnWeight;
			for (int nd = 0; nd < 4; nd++) {
				// Going straight back is never allowed.
				if (nd == (d + 2) % 4)
					continue;
				long nTurns = turns + (nd == d ? 0 : 1);
				// Lines past MAX_TURNS are cut while expanding, so they never enter the queue.
				if (nTurns > MAX_TURNS)
					continue;
				int nr = r + DR[nd];
				int nc = c + DC[nd];
				if (!passable(nr, nc, a, b))
					continue;
				int ns = state(nr, nc, nd);
				long steps = cost[s] % turnWeight + 1;
				long nCost = nTurns * turnWeight + steps;
				if (nCost < cost[ns]) {
					cost[ns] = nCost;
					parent[ns] = s;
					queue.add(new long[] { nCost, ns });
				}
			}
		}
		return false;
	}

	/**
	 * Fills path with the line of the last successful canConnect, split into its straight
	 * segments. Leaves path empty when there is none.
	 */
	public void buildPath() {
		path = new ArrayList<ArrayList<Tile>>();
		if (endState < 0)
			return;
		ArrayList<Integer> states = new ArrayList<Integer>();
		// Start states have parent -1, which ends the walk; a itself is added from from.
		for (int s = endState; s >= 0; s = parent[s]) {
			states.add(0, s);
		}
		ArrayList<Tile> segment = new ArrayList<Tile>();
		segment.add(new Tile(-1, from.row, from.col));
		Tile last = segment.get(0);
		int lastDir = -1;
		for (int s : states) {
			int d = s % 4;
			int cell = s / 4;
			Tile t = new Tile(-1, cell / width - 1, cell % width - 1);
			// On a change of direction the segment closes, and the next one starts at the corner
			// cell.
			if (lastDir >= 0 && d != lastDir) {
				path.add(segment);
				segment = new ArrayList<Tile>();
				segment.add(new Tile(-1, last.getRow(), last.getCol()));
			}
			segment.add(t);
			last = t;
			lastDir = d;
		}
		path.add(segment);
	}

	private int state(int r, int c, int d) {
		// The +1 shifts the ring's row and column -1 to index 0.
		return ((r + 1) * width + (c + 1)) * 4 + d;
	}

	// b is the target tile, a the start tile; any other cell must be empty or on the ring
	private boolean passable(int r, int c, Point a, Point b) {
		// Cells past the ring are never part of a line.
		if (r < -1 || r > rows || c < -1 || c > cols)
			return false;
		// b is checked first, since its cell holds a tile.
		if (r == b.row && c == b.col)
			return true;
		// A line may not pass back through a.
		if (r == a.row && c == a.col)
			return false;
		// Ring cells have no tile and are always open.
		if (r < 0 || r >= rows || c < 0 || c >= cols)
			return true;
		return tiles[r][c] == null;
	}
}
