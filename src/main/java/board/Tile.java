package board;

/**
 * One tile of the board model: its item id and its cell. The tile's view reads the cell, the id
 * and the hint mark and follows them on its own.
 */
public class Tile {

	private int id;
	private int row;
	private int col;
	/**
	 * The hint mark; false on a new tile.
	 */
	private boolean selected;

	/**
	 * The starting cell also gives the view its first position.
	 */
	public Tile(int id, int row, int col) {
		this.id = id;
		this.row = row;
		this.col = col;
	}

	public int getId() {
		return id;
	}

	/**
	 * A new id makes the tile's view load the new picture the next time it follows.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public int getRow() {
		return row;
	}

	public int getCol() {
		return col;
	}

	/**
	 * Sets the hint mark; the view shows it while it is true.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Puts the tile on a new cell. dRow and dCol tell the slide's axis and direction; the view
	 * slides to the new cell by itself, so they are not kept.
	 */
	public void moveTo(int row, int col, int dRow, int dCol) {
		this.row = row;
		this.col = col;
	}
}
