package unnamed;

/**
 * Loads a stored value into the action's key and saves the action's
 * payload, both under the name of the action's sub-kind.
 */
public final class ObjectCache extends MessageBase {
	private PersistentStore store = new
	PersistentStore("UTMEM2", (byte)22);
		
	public ObjectCache(int typeID) {
		super(typeID);
	}
		
	/**
	 * Handles the specified action.
	 * @param cmd A valid action.
	 */
	public final void handle(Action cmd) {
		String name = Opcodes.nameOf(cmd.subKind);
		
		// Anything stored under this name is loaded into the key before the new payload is saved,
		// so the caller gets the earlier value.
		Streamable stored; if((stored = store.load(name)) != null)
			cmd.key = stored;
		
		if(cmd.payload != null)
			store.save(name, (Streamable)cmd.payload);
	}
	
	public final String toString() {
		return "CLASS{43}";
	}
}
