package ua;

/**
 * Two values kept together, such as a tile and the Move it makes.
 */
public class IndexedPair {

	public final Object first;
	public final Object second;

	public IndexedPair(Object first, Object second) {
		this.first = first;
		this.second = second;
	}
}
