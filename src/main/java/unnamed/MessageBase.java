package unnamed;

/**
 * A handler addressed by an id (the kind of the actions meant for it).
 */
public abstract class MessageBase implements EventHandler {
	/**
	 * Final, so the kind a handler answers to never changes.
	 */
	public final int id;

	public MessageBase(int id) {
		this.id = id;
	}
}
