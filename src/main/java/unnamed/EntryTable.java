package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The script table of an element or link: each entry is a script run on the actions of one
 * subKind that reach the element.
 */
public final class EntryTable implements Assignable, EventHandler {
	private final Hashtable entries = new Hashtable();

	/** A table that sends the message when its link or button fires (CLICK: fire's ACTIVATE comes with a CLICK, and focus moving onto it is no press); null for null. */
	public static EntryTable from(TargetedMessage message) {
		if (message == null) {
			return null;
		}
		EntryTable table = new EntryTable();
		table.entries.put(new Integer(Opcodes.CLICK), message);
		return table;
	}

	public final void handle(Action action) {
		Assignable script = (Assignable) this.entries.get(new Integer(action.subKind));
		if (script != null) {
			script.handle(action);
		}
	}

	public final void read(InputReader in) throws IOException {
		this.entries.clear();
		for (int count = in.readVarInt(), i = 0; i < count; i++) {
			int subKind = in.readInt();
			this.entries.put(new Integer(subKind), ValueCodec.readRequiredValue(in));
		}
	}

	public final void write(OutputWriter out) throws IOException {
		out.writeCount(this.entries.size());
		for (Enumeration keys = this.entries.keys(); keys.hasMoreElements();) {
			Integer subKind = (Integer) keys.nextElement();
			out.writeInt(subKind.intValue());
			ValueCodec.writeRequiredValue(out, (Assignable) this.entries.get(subKind));
		}
	}
}
