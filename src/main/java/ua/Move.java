package ua;

/**
 * An offset in board rows and columns by which a tile slides.
 */
public class Move {

	/**
	 * Positive dRow goes toward higher row indices, positive dCol toward higher columns.
	 */
	public final int dRow;
	public final int dCol;

	public Move(int dRow, int dCol) {
		this.dRow = dRow;
		this.dCol = dCol;
	}
}
