package unnamed;

/**
 * A stream-coded script or value node: running it is handle(action), and a result is left in
 * action.key.
 */
public interface Assignable extends Streamable {
	/**
	 * Callers read action.key at once, since the next handle on the same Action overwrites it.
	 */
	void handle(Action action);
}
