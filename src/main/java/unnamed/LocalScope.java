package unnamed;

import java.io.IOException;
import java.util.Hashtable;

/**
 * A widget that gives its content local script variables: while the content handles an action,
 * the scope's variables stand in VariableTable.sharedTable in place of the shared ones, which are
 * put back afterwards; the scope keeps the values its content left.
 */
public final class LocalScope extends Widget {
	private Widget content;
	/**
	 * These are parallel arrays of one length. A null value means the variable is absent.
	 */
	private int[] ids = new int[0];
	private Object[] values = new Object[0];

	public LocalScope() {
		super(Defaults.DEFAULT_STYLE);
	}

	public final int getWidth() {
		return this.content == null ? 0 : this.content.getRight();
	}

	public final int getHeight() {
		return this.content == null ? 0 : this.content.getBottom();
	}

	public final void handle(Action action) {
		super.handle(action);
		if (this.content == null) {
			return;
		}
		Hashtable table = VariableTable.sharedTable;
		// Holds the shared values displaced here, null where none existed, so restoring removes
		// the local key.
		Object[] shared = new Object[this.ids.length];
		for (int i = 0; i < this.ids.length; i++) {
			shared[i] = swap(table, this.ids[i], this.values[i]);
		}
		action.translate(this.x, this.y);
		// The finally block restores the translation and the shared values even if the content
		// throws, so locals never stay in the shared table.
		try {
			this.content.handle(action);
		} finally {
			action.translate(-this.x, -this.y);
			for (int i = 0; i < this.ids.length; i++) {
				this.values[i] = swap(table, this.ids[i], shared[i]);
			}
		}
	}

	/** Puts the value (none for null) under the id and returns the one it replaces. */
	private static Object swap(Hashtable table, int id, Object value) {
		Integer key = new Integer(id);
		// Hashtable rejects null values, so a null is stored by removing the key.
		return value == null ? table.remove(key) : table.put(key, value);
	}

	public final void read(InputReader in) throws IOException {
		super.read(in);
		int count = in.readVarInt();
		this.ids = new int[count];
		this.values = new Object[count];
		for (int i = 0; i < count; i++) {
			this.ids[i] = in.readInt();
			this.values[i] = ValueCodec.readValue(in);
		}
		this.content = ValueCodec.readValue(in, this.layout);
	}

	public final void write(OutputWriter out) throws IOException {
		super.write(out);
		out.writeCount(this.ids.length);
		for (int i = 0; i < this.ids.length; i++) {
			out.writeInt(this.ids[i]);
			// Only Assignable values are written. Any other value is written as null.
			ValueCodec.writeValue(out, this.values[i] instanceof Assignable ? (Assignable) this.values[i] : null);
		}
		ValueCodec.writeValue(out, this.content);
	}
}
