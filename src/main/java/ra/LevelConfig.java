package ra;

import com.badlogic.gdx.Gdx;
import com.ss.gameLogic.objects.GameConfig;

import java.util.ArrayList;

/**
 * Size, pair count, time limit, gravity and rules of one level of one mode. All levels are read
 * once, on first use, from levels.txt in the internal files, one line a level in the order of the
 * mode's levels.
 */
public class LevelConfig {

	public int rows;
	public int cols;
	public int numPair;
	public float timeLimit;
	public int gravityMode;
	public int gravityAxis;
	public int gravityDirection;
	/** One {type, orientation, direction, r0, c0, r1, c1} per rule, read by MatchRule. */
	public int[][] rules = new int[0][];

	/**
	 * null until the first load; indexed by mode, then by level.
	 */
	private static ArrayList<ArrayList<LevelConfig>> levels;

	public static LevelConfig get(int level, int mode) {
		return levelsOf(mode).get(level);
	}

	public static int getLevelCount(int mode) {
		return levelsOf(mode).size();
	}

	private static ArrayList<LevelConfig> levelsOf(int mode) {
		load();
		return levels.get(mode);
	}

	private static void load() {
		if (levels != null)
			return;
		ArrayList<ArrayList<LevelConfig>> all = new ArrayList<ArrayList<LevelConfig>>();
		// One list per mode name, so a mode with no lines gives a count of 0.
		for (int i = 0; i < GameConfig.levelNames.length; i++) {
			all.add(new ArrayList<LevelConfig>());
		}
		String text = Gdx.files.internal("levels.txt").readString("UTF-8");
		// Splits on both LF and CRLF line ends.
		for (String line : text.split("\r?\n")) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\s+");
			// The first field picks the mode; a mode number outside levelNames throws. Within a
			// mode, file order gives the level index.
			all.get(Integer.parseInt(f[0])).add(parse(f));
		}
		// Set only after the whole file parses, so a failing parse leaves levels null and the next
		// call reads the file again.
		levels = all;
	}

	// fields: mode rows cols numPair timeLimit gravityMode gravityAxis gravityDirection [rules]
	private static LevelConfig parse(String[] f) {
		LevelConfig lc = new LevelConfig();
		lc.rows = Integer.parseInt(f[1]);
		lc.cols = Integer.parseInt(f[2]);
		lc.numPair = Integer.parseInt(f[3]);
		lc.timeLimit = Float.parseFloat(f[4]);
		lc.gravityMode = Integer.parseInt(f[5]);
		lc.gravityAxis = Integer.parseInt(f[6]);
		lc.gravityDirection = Integer.parseInt(f[7]);
		if (f.length > 8) {
			// Rules are separated by ';', each seven comma-separated integers with no spaces, such
			// as "3,0,1,0,0,4,5;7,1,0,2,2,3,3". Fewer than seven values throws.
			String[] parts = f[8].split(";");
			ArrayList<int[]> rules = new ArrayList<int[]>();
			for (String p : parts) {
				String[] v = p.split(",");
				int[] data = new int[7];
				for (int i = 0; i < 7; i++) {
					data[i] = Integer.parseInt(v[i]);
				}
				rules.add(data);
			}
			lc.rules = rules.toArray(new int[0][]);
		}
		return lc;
	}
}
