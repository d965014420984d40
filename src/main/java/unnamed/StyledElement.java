/*
 * Adds an element id and an optional EventHandler attachment on top of LayoutElement. handle
 * answers ATTACHMENT and TEXT requests addressed to its id or ROOT by storing the payload and
 * reporting the current value in action.key. read and write carry both fields behind a flag byte.
 */
package unnamed;

import java.io.IOException;

/**
 * Element with an optional attached table and element id; actions it does not answer itself go on
 * to the attachment.
 */
public abstract class StyledElement extends LayoutElement implements EventHandler {
	public int elementId = Opcodes.NO_ELEMENT;
	public EventHandler attachment = null;

	public StyledElement(final Style style) {
		super(style);
	}

	public void handle(final Action action) {
		super.handle(action);
		// super.handle has already run; only these two sub-kinds return before the attachment sees
		// the action.
		if (action.kind == this.elementId || action.kind == Opcodes.ROOT) {
			if (action.subKind == Opcodes.ATTACHMENT) {
				if (action.payload instanceof EntryTable) {
					this.attachment = (EntryTable) action.payload;
				}
				// A payload that is not an EntryTable leaves the attachment unchanged but still
				// reports it.
				action.key = this.attachment;
				return;
			}
			if (action.subKind == Opcodes.TEXT) {
				if (action.payload instanceof TextValue) {
					this.elementId = Opcodes.idOf(((TextValue) action.payload).text);
				}
				action.key = new TextValue(Opcodes.nameOf(this.elementId));
				return;
			}
		}
		if (this.attachment != null) {
			this.attachment.handle(action);
		}
	}

	public void read(final InputReader in) throws IOException {
		super.read(in);
		final byte flags;
		// Bit 0x1 marks a table to read and 0x2 an element id; flags 3 reads a table and then an
		// int.
		if (((flags = in.readByte()) & 0x1) > 0) {
			((EntryTable) (this.attachment = new EntryTable())).read(in);
		} else {
			this.attachment = null;
		}
		if ((flags & 0x2) > 0) {
			this.elementId = in.readInt();
		} else {
			this.elementId = Opcodes.NO_ELEMENT;
		}
	}

	public void write(final OutputWriter out) throws IOException {
		super.write(out);
		byte flags = 0;
		// Only an EntryTable attachment is written, so any other handler reads back as null.
		if (this.attachment != null && this.attachment instanceof EntryTable) {
			flags = 1;
		}
		if (this.elementId != Opcodes.NO_ELEMENT) {
			flags = (byte) (flags | 0x2);
		}
		out.writeByte(flags);
		if (this.attachment != null && this.attachment instanceof EntryTable) {
			((EntryTable) this.attachment).write(out);
		}
		if (this.elementId != Opcodes.NO_ELEMENT) {
			out.writeInt(this.elementId);
		}
	}
}
