package ua;

/**
 * A board cell, row first.
 */
public class Point {

	/**
	 * Row first, matching tiles[row][col].
	 */
	public final int row;
	public final int col;

	public Point(int row, int col) {
		this.row = row;
		this.col = col;
	}
}
