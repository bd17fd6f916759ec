package ua;

/**
 * Two values kept together, such as a tile and the Move it makes.
 */
public class IndexedPair<A, B> {

	/**
	 * Both fields are final; the pair never changes what it holds.
	 */
	public final A first;
	public final B second;

	public IndexedPair(A first, B second) {
		this.first = first;
		this.second = second;
	}
}
