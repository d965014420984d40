package unnamed;

import java.util.Hashtable;

/**
 * The script variables shared by all scripts: Integer(Opcodes.idOf(name)) to the value object.
 */
public final class VariableTable {
	/**
	 * Static, so every script sees the same values for as long as the program runs.
	 */
	public static final Hashtable sharedTable = new Hashtable();
}
