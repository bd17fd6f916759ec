/*
 * Holds the tile grid for one level and mode, plus static per-mode counters (hints, swaps,
 * rockets, current and high scores) and the unlocked level, and stores both in libGDX Preferences.
 * The constructor reads the size, pair count and time limit from LevelConfig, makes the new board
 * the static current one and passes its grid to MatchRule.init. fillBoard or restore then fills
 * the grid. save writes the current board under keys ending in slot, and load rebuilds a board
 * from those keys. The settle and shift methods move tiles by clearing the old cell, calling
 * moveTo, then storing the tile at the cell its getRow/getCol now report.
 */
package board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.ss.gameLogic.objects.AniView;
import com.ss.gameLogic.objects.GameConfig;
import la.Analytics;
import ra.LevelConfig;
import ua.IndexedPair;
import ua.LineUtil;
import ua.MatchRule;
import ua.Move;
import ua.PathFinder;
import ua.Point;

import java.util.ArrayList;

public class BoardModel {

	public int rows;
	public int cols;
	public int pairCount;
	public Tile[][] tiles;
	public int mode;
	public int level;
	/**
	 * The most recently constructed or loaded board; load resets it to null when reading fails.
	 */
	public static BoardModel current;
	/**
	 * Starts at the level's timeLimit; load rejects a save whose value is zero or below.
	 */
	public float timeLeft;
public boolean completed;
	public int bestCombo;
	/**
	 * Every cell stays null until fillBoard or restore runs; building a board, even inside load,
	 * replaces current at once.
	 */
	public BoardModel(int level,int mode ) {
		this.level=level;
		this.mode=mode;
		LevelConfig lc=LevelConfig.get(level,mode);
		this.rows = lc.rows;
		this.cols = lc.cols;
		this.pairCount=lc.numPair;
		this.tiles = new Tile[rows][cols];
			current=this;
		timeLeft=lc.timeLimit;
		completed=false;
		bestCombo=0;
	
		// MatchRule receives this board's grid array while it is still empty.
		MatchRule.init(level, mode, tiles);
		Analytics.platform.setCustomKey("row", "" + rows);
		Analytics.platform.setCustomKey("col", "" + cols);
		Analytics.platform.setCustomKey("numPair", "" + pairCount);

	}
	public static int unlockedLevel;
	/**
	 * Suffix for every per-board key; load also uses it as the mode of the rebuilt board.
	 */
	public static int slot=0;
	/**
	 * Needs getCurrent() to be non-null. Each cell is written as its id, or -1 when empty, so a
	 * 2x3 board in slot 0 yields six keys, ani_0_0_0 through ani_0_1_2.
	 */
	public static void save() {
		  Preferences prefs = Gdx.app.getPreferences(GameConfig.prefsName);
		  
		    BoardModel b = getCurrent();
		    prefs.putInteger("col_" + slot, b.getCols());
		    prefs.putInteger("row_" + slot, b.getRows());
		    prefs.putInteger("numPair_" + slot, b.pairCount);
		    prefs.putInteger("level_" + slot, b.getLevel());
		    prefs.putFloat("timeLeft_" + slot, b.getTimeLeft());
		    prefs.putBoolean("isCompleted_" + slot, b.completed);
		    prefs.putInteger("mode_" + slot, b.getMode());
		    prefs.putInteger("bestCombo_" + slot, b.getBestCombo());
		    for (int r = 0; r < b.getRows(); r++) {
		      for (int c = 0; c < b.getCols(); c++) {
		        Tile t = b.getTile(r, c);
		        int value = (t == null) ? -1 : t.getId();
		        prefs.putInteger("ani_" + slot + "_" + r + "_" + c, value);
		      }
		    }

		    // Written after the grid keys; load returns null unless this flag is true.
		    prefs.putBoolean("isResume_" + slot, true);
		    prefs.flush();
		    
		    Gdx.app.log("BoardModel_"+slot, "save");
		    saveGlobals();
	}
	 /**
	  * Writes unlock and, for each index, five keys ending in that index.
	  */
	 public static void saveGlobals() {
		    Preferences prefs = Gdx.app.getPreferences(GameConfig.prefsName);
		    prefs.putInteger("unlock", unlockedLevel);
		    // Only the modes' entries are persisted, though the arrays hold 10 entries.
		    for (int i = 0; i < GameConfig.levelNames.length; i++) {
		      prefs.putInteger("hint_" + i, hints[i]);
		      prefs.putInteger("swap_" + i, swaps[i]);
		      prefs.putInteger("rocket_" + i, rockets[i]);
		      prefs.putLong("highScore_" + i, highScores[i]);
		      prefs.putLong("currentScore_" + i, currentScores[i]);
		    }
		    prefs.flush();
		  }
	       public static int[] hints=new int[10];
	public static int[] swaps=new int[10];
	public static int[] rockets=new int[10];
	public static long[] highScores=new long[10];
	public static long[] currentScores=new long[10];
	/**
	 * Kept in memory only, until saveGlobals writes it.
	 */
	public static void setCurrentScore(long score,int mode){
		currentScores[mode]=score;
	}
	/**
	 * Unlike the other setters, this one writes its key and flushes at once.
	 */
	public static void setHighScore(long score,int mode){
		highScores[mode]=score;
		Preferences prefs = Gdx.app.getPreferences(GameConfig.prefsName);
		 prefs.putLong("highScore_" + mode, score);
		 prefs.flush();
	}
    /**
     * Negative counts are stored as 0; addHint and addSwap add without this clamp.
     */
    public static void setHints(int h,int mode){
    	hints[mode] =Math.max(h, 0);
    }
    public static void setRockets(int r,int mode){
    	rockets[mode] =Math.max(r, 0);
    }
    public static void setSwaps(int s,int mode){
    	swaps[mode] =Math.max(s, 0);
    }
    
    public static void setUnlockedLevel(int l) {
    	unlockedLevel=l;
    }
    public static void addHint(final int h,int mode){
    	hints[mode] += h;
    }
    public static void addSwap(final int s,int mode){
    	swaps[mode] +=s;
    }
    public static long getCurrentScore(int mode){
    	return currentScores[mode];
    }
     public static long getHighScore(int mode){
    	return highScores[mode];
    }
    public static int getHints(int mode){
    	return hints[mode];
    }
    public static BoardModel getCurrent() {
        return current;
    }
    public static int getRockets(int mode){
    	return rockets[mode];
    }
    public static int getSwaps(int mode){
    	return swaps[mode];
    }
    public static int getUnlockedLevel() {
    	return unlockedLevel;
    }
    /**
     * Returns null when the resume flag is false, when no time is left, or when the stored rows,
     * cols or pair count differ from LevelConfig. For example, a saved 8x10 board is rejected if
     * the level is now 8x12. It also returns null, and clears current, on any exception.
     */
    public static BoardModel load() {
      try {
        Preferences prefs = Gdx.app.getPreferences(GameConfig.prefsName);
        boolean isResume = prefs.getBoolean("isResume_" + slot, false);
        if (isResume == false) return null;

        int cols = prefs.getInteger("col_" + slot);
        int rows = prefs.getInteger("row_" + slot);
        int numPair = prefs.getInteger("numPair_" + slot);
        int level = prefs.getInteger("level_" + slot);
        float timeLeft = prefs.getFloat("timeLeft_" + slot);
        boolean isCompleted = prefs.getBoolean("isCompleted_" + slot);
        // The mode comes from slot, not from the stored mode_ key.
        int mode = slot;
        
        int bestCombo=prefs.getInteger("bestCombo_" + slot);
        if (timeLeft <= 0) return null;
        LevelConfig lc = LevelConfig.get(level, mode);
        if (cols != lc.cols || rows != lc.rows || numPair != lc.numPair) return null;

        int[][] data = new int[rows][cols];
        for (int r = 0; r < rows; r++) {
          for (int c = 0; c < cols; c++) {
            // A missing cell key reads as -1, so restore leaves that cell empty.
            data[r][c] = prefs.getInteger("ani_" + slot + "_" + r + "_" + c, -1);
          }
        }

        // The constructor already sets current; restore then fills the grid from the ids read
        // above.
        BoardModel board = new BoardModel(level, mode);
      board.restore(data,timeLeft,isCompleted);
      board.setBestCombo(bestCombo);
        current=board;
        return board;
      } catch (Exception e) {
        e.printStackTrace();
        current =null;
        return null;
      }
    }
	   /**
	    * A missing key falls back to the GameConfig default, or 0 for scores. An exception is
	    * swallowed, so entries read before it keep their new values.
	    */
	   public static void loadGlobals() {
		    try {
		      Preferences prefs = Gdx.app.getPreferences(GameConfig.prefsName);
		      
		      unlockedLevel = prefs.getInteger("unlock", 0);
		      for (int i = 0; i < GameConfig.levelNames.length; i++) {
		        hints[i] = prefs.getInteger("hint_" + i, GameConfig.getDefaultHints());
		        swaps[i] = prefs.getInteger("swap_" + i, GameConfig.getDefaultSwaps());
		        rockets[i] = prefs.getInteger("rocket_" + i, GameConfig.getDefaultRockets());
		        highScores[i] = prefs.getLong("highScore_" + i, 0);
		        currentScores[i] = prefs.getLong("currentScore_" + i, 0);
		      }

		    } catch (Exception e) {
		    	
		    }
		  }
	/**
	 * Two different cells with the same id are needed. A fresh PathFinder over the live grid
	 * answers canConnect, and only then builds its path and returns it; otherwise the result is
	 * null.
	 */
	public ArrayList<ArrayList<Tile>> findPath(Tile a, Tile b) {
		if (a.getId() == b.getId() && (a.getCol() != b.getCol() || a.getRow() != b.getRow())) {
			PathFinder f = new PathFinder(tiles, rows, cols);
			if (f.canConnect(new Point(a.getRow(), a.getCol()), new Point(
					b.getRow(), b.getCol()))) {
				f.buildPath();
				return f.path;
			}
		}
		return null;
	}

	/**
	 * For each rule, the moves that arrangeLinked gives for linkedTile are applied from the end of
	 * the list backwards. Order matters, because each tile is written into its target cell at once
	 * and replaces any reference already there.
	 */
	public void settleLinked(Tile linkedTile) {

		for (MatchRule mr : MatchRule.rules) {

			ArrayList<IndexedPair<Tile, Move>> arrangedLinked = mr.arrangeLinked(linkedTile);

			for (int i = arrangedLinked.size() - 1; i >= 0; i--) {
				Tile t = arrangedLinked.get(i).first;
				Move m = arrangedLinked.get(i).second;
				tiles[t.getRow()][t.getCol()] = null;
				t.moveTo(t.getRow() + m.dRow, t.getCol() + m.dCol,
						m.dRow, m.dCol);
				tiles[t.getRow()][t.getCol()] = t;
			}

		}

	}

	public void clearTile(int r, int c) {
		tiles[r][c] = null;
	}

	/**
	 * Cells holding -1 become null and every other value becomes a new Tile with that id. The ids
	 * are also passed to Analytics under "data" in row-major order, so {{0,-1},{3,3}} gives
	 * "0,-1,3,3,".
	 */
	public void restore(int[][] data, float timeLeft,boolean isCompleted) {
		this.timeLeft = timeLeft;
		this.completed=isCompleted;
		StringBuilder sb=new StringBuilder();
		for (int r=0;r<rows;r++){
			for (int c=0;c<cols;c++){
				sb.append(data[r][c]+",");
			}
		}
		Analytics.platform.setCustomKey("data", sb.toString());
	
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				int v = data[r][c];
			 if (v != -1) {
					tiles[r][c] = new Tile(v, r, c);
				} else {
					tiles[r][c] = null;
				}
			}
		}
	}

	public void setBestCombo(int b) {
		this.bestCombo=b;
	}
public void setCompleted(boolean isCompleted){
	this.completed=isCompleted;
}
	/**
	 * Runs only when gravityMode is 1. gravityAxis 0 shifts rows and 1 shifts columns; any other
	 * axis changes nothing.
	 */
	public void applyGravity() {
		LevelConfig lc = LevelConfig.get(getLevel(),
				getMode());
		if (lc.gravityMode == 1) {
			if (lc.gravityAxis == 0) {
				shiftRows(lc.gravityDirection);
			} else if (lc.gravityAxis == 1) {
				shiftColumns(lc.gravityDirection);
			}
		}
	}

	/**
	 * Rotates every row by one cell, empty cells included. With direction 0, a row [A,B,C] becomes
	 * [C,A,B], since each tile moves one column up and the last wraps to column 0. Any other
	 * direction gives [B,C,A]. moveTo always receives (0, 1) as its step.
	 */
	public void shiftColumns(int direction) {
		int fromCol = direction == 0 ? cols - 1 : 0;
		int toCol = direction == 0 ? 0 : cols - 1;
		int colStep = fromCol < toCol ? 1 : -1;

		for (int r = 0; r < rows; r++) {
			// Kept aside because the loop overwrites this cell before the wrap stores it at toCol.
			Tile firstTile = tiles[r][fromCol];
			for (int c = fromCol; c != toCol;) {
				Tile t = tiles[r][c + colStep];
				tiles[r][c] = null;
				if (t != null) {
					t.moveTo(r, c, 0, 1);
				}
				tiles[r][c] = t;
				c = c + colStep;
			}
			tiles[r][toCol] = null;
			if (firstTile != null) {
				firstTile.moveTo(r, toCol, 0, 1);
			}
			tiles[r][toCol] = firstTile;
		}
	}

	/**
	 * Rotates every column by one cell in the same way. With direction 0, each tile moves one row
	 * up and the last row wraps to row 0; other directions move tiles toward row 0 and wrap the
	 * first row to the last.
	 */
	public void shiftRows(int direction) {
		int fromRow = direction == 0 ? rows - 1 : 0;
		int toRow = direction == 0 ? 0 : rows - 1;
		int rowStep = fromRow < toRow ? 1 : -1;

		for (int c = 0; c < cols; c++) {
			Tile firstTile = tiles[fromRow][c];
			for (int r = fromRow; r != toRow;) {
				Tile t = tiles[r + rowStep][c];
				tiles[r][c] = null;
				if (t != null) {
					t.moveTo(r, c, 1, 0);
				}
				tiles[r][c] = t;
				r = r + rowStep;
			}
			tiles[toRow][c] = null;
			if (firstTile != null) {
				firstTile.moveTo(toRow, c, 1, 0);
			}
			tiles[toRow][c] = firstTile;
		}
	}

	/**
	 * Reassigns ids among the occupied cells only. Tiles keep their positions and the multiset of
	 * ids is preserved, so every pair still has its partner. Hint marks are cleared, as the pair they
	 * marked is dealt away.
	 */
	public void shuffleTiles() {
		Array<Integer> list = new Array<Integer>();

		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				if (tiles[r][c] != null) {
					list.add(tiles[r][c].getId());
				}
			}
		}
		list.shuffle();

		int i = 0;
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				if (tiles[r][c] != null) {
					// The occupied cells are visited in the same row-major order used to collect
					// the ids, so index i never passes the list size.
					tiles[r][c].setId(list.get(i));
					tiles[r][c].setSelected(false);
					i++;
				}
			}
		}

	}

	/**
	 * Rules with a type outside 3 to 6 are skipped. Orientation 0 collects column moves for each
	 * column of the rule's cells, orientation 1 collects row moves for each row, and other values
	 * yield no moves. The moves are then applied in reverse order, as in settleLinked.
	 */
	public void settleMatches() {

		for (MatchRule mr : MatchRule.rules) {
			
			if(mr.type<3||mr.type>6)
				continue;
			Tile[][] t = mr.getTiles();

			ArrayList<IndexedPair<Tile, Move>> movements = new ArrayList<IndexedPair<Tile, Move>>();

			if (mr.orientation == 0) {
				for (int c = 0; c < mr.cells[0].length; c++) {

					LineUtil.collectColumnMoves(t,
							movements,mr.direction, c);

				}
			} else if (mr.orientation == 1) {
				for (int r = 0; r < mr.cells.length; r++) {

					LineUtil.collectRowMoves(t,
							movements,mr.direction, r);
				}
			}

			for (int i = movements.size() - 1; i >= 0; i--) {
				Tile tile = movements.get(i).first;

				Move move = movements.get(i).second;

				// The tile is located in this board's grid by its own coordinates, not in the
				// rule's grid.
				this.tiles[tile.getRow()][tile.getCol()] = null;
				tile.moveTo(tile.getRow() + move.dRow, tile.getCol() + move.dCol, move.dRow, move.dCol);
				this.tiles[tile.getRow()][tile.getCol()] = tile;

			}

		}

	}

	public int countTiles() {
		int count = 0;
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				if (tiles[r][c] != null) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Tries ids 0 to pairCount-1 in order and, within each id, every two same-id tiles with a
	 * fresh PathFinder, then falls back to the ani item id. It returns the first connectable two
	 * tiles, or an empty array when none connect.
	 */
	public Array<Tile> findPairs() {
		Array<Tile> pairs = new Array<Tile>();
		for (int item = 0; item < pairCount; item++) {
			Array<Tile> items = LineUtil.getTilesById(tiles, item);

			for (int i = 0; i < items.size - 1; i++) {
				for (int j = i + 1; j < items.size; j++) {
					PathFinder f = new PathFinder(tiles, rows,
							cols);
					Tile src = items.get(i);
					Tile target = items.get(j);
					if (f.canConnect(new Point(src.getRow(), src.getCol()),
							new Point(target.getRow(), target.getCol()))) {
						pairs.add(src);
						pairs.add(target);
						return pairs;

					}
				}
			}
		}
		// check ani items
		if (pairs.size == 0) {
			Array<Tile> items = LineUtil.getTilesById(tiles, AniView.aniItemId);
			for (int i = 0; i < items.size - 1; i++) {
				for (int j = i + 1; j < items.size; j++) {
					PathFinder f = new PathFinder(tiles, rows,
							cols);
					Tile src = items.get(i);
					Tile target = items.get(j);
					if (f.canConnect(new Point(src.getRow(), src.getCol()),
							new Point(target.getRow(), target.getCol()))) {
						pairs.add(src);
						pairs.add(target);
						return pairs;

					}
				}
			}

		}
		return pairs;
	}

	/**
	 * Takes the first two tiles of each present id, with no path check, until expectedPairs pairs
	 * are found. When fewer pairs are found, the ani fallback adds one pair that it checks for a path.
	 */
	public Array<Tile> findHintPairs(int expectedPairs) {
		Array<Tile> pairs = new Array<Tile>();
		for (int item = 0; item < pairCount; item++) {
			Array<Tile> items = LineUtil.getTilesById(tiles, item);
			// The break means only the first two tiles of each id are taken.
			for (int i = 0; i < items.size - 1; i++) {

				int j = i + 1;
				if (j >= items.size)
					continue;
				Tile src = items.get(i);
				Tile target = items.get(j);
				pairs.add(src);
				pairs.add(target);
				break;
			}
			// Checked after each id; with expectedPairs 2, ids 0 and 2 present and id 1 absent,
			// the method returns four tiles after id 2.
			if (pairs.size / 2 == expectedPairs)
				return pairs;
		}
		if (pairs.size / 2 < expectedPairs) {
			Array<Tile> items = LineUtil.getTilesById(tiles, AniView.aniItemId);
			for (int i = 0; i < items.size - 1; i++) {
				for (int j = i + 1; j < items.size; j++) {
					PathFinder f = new PathFinder(tiles, rows,
							cols);
					Tile src = items.get(i);
					Tile target = items.get(j);
					if (f.canConnect(new Point(src.getRow(), src.getCol()),
							new Point(target.getRow(), target.getCol()))) {
						pairs.add(src);
						pairs.add(target);
						return pairs;

					}
				}
			}

		}
		return pairs;
	}

	/**
	 * Returns all tiles of the lowest id in 0 to pairCount-1 still on the board, or an empty
	 * array.
	 */
	public Array<Tile> findFirstGroup() {
		Array<Tile> group = new Array<Tile>();
		for (int item = 0; item < pairCount; item++) {
			group = LineUtil.getTilesById(tiles, item);
			if (group.size != 0)
				return group;
		}
		return group;
	}

	/**
	 * Assumes createShuffledIds yields exactly rows*cols ids, which holds only when rows*cols is
	 * even.
	 */
	public void fillBoard() {
		int i = 0;
		Array<Integer> list = createShuffledIds();
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				// Ids are dealt row-major, so the list order becomes the board layout.
				tiles[r][c] = new Tile(list.get(i), r, c);
				i++;
			}
		}

		// Records the dealt layout under "data" in the same row-major format that restore uses.
		StringBuilder sb=new StringBuilder();
		i=0;
		for (int r=0;r<rows;r++){
			for (int c=0;c<cols;c++){
				sb.append(list.get(i)+",");
				i++;
			}
		}
		Analytics.platform.setCustomKey("data", sb.toString());
		
		
	}

	public Tile getTile(int r, int c) {
		return tiles[r][c];
	}

	public int getBestCombo() {
		return bestCombo;
	}

	public int getCols() {
		return cols;
	}

	public int getLevel() {
		return level;
	}
	/**
	 * Read from LevelConfig on each call; it is not the remaining time.
	 */
	public float getTimeLimit(){
		return LevelConfig.get(level, mode).timeLimit;
	}
	public int getMode() {
		return mode;
	}

	public int getRows() {
		return rows;
	}

	
	public float getTimeLeft() {
		return this.timeLeft;
	}
	// ani pairs come first, then the regular items cycle from 0 to pairCount - 1
	public final Array<Integer> createShuffledIds() {
		
		// For example, with 12 cells, countPairItem 1 and pairCount 3, the pairs are ani, 0, 1, 2,
		// 0, 1 before shuffling. An odd cell count gets count/2 pairs, leaving one id short.
		int count = cols * rows;
		int aniCount = 0;
		Array<Integer> list = new Array<Integer>();

		int item = 0;
		for (int i = 0; i < count / 2; i++) {

			int nextItem;
			if (aniCount < AniView.countPairItem) {
				item = AniView.aniItemId;
				aniCount++;
				nextItem = 0;
			} else {
				nextItem = item + 1;
			}
			list.add(item);
			list.add(item);
			if (nextItem >= pairCount) {
				item = 0;
			} else {
				item = nextItem;
			}

		}

		list.shuffle();


		return list;
	}
	public boolean isCompleted() {
		return completed;
	}
	
	

}
