package unnamed;

import java.io.IOException;

/**
 * The "send message" statement of a script: running it sends (kind, subKind, value) to the layer
 * its target letter names, 'g' the default layer and 's' the shared one, and leaves the answer
 * in action.key. A script value (a variable, an expression) is evaluated at each send.
 */
public final class TargetedMessage extends Action implements Assignable {
	private char target;

	public TargetedMessage() {
	}

	public TargetedMessage(char target, int kind, int subKind, Object value) {
		super(kind, subKind, value);
		this.target = target;
	}

	public final void handle(Action action) {
		Object value = this.payload;
		// A widget is sent as itself and is not evaluated, even though it is also Assignable.
		if (value instanceof Assignable && !(value instanceof Widget)) {
			// A separate action evaluates the value, so the caller's key is untouched until the
			// answer is stored.
			Action query = new Action();
			((Assignable) value).handle(query);
			value = query.key;
		}
		Action message = new Action(action, this.kind, this.subKind, value);
		message.component = action.component;
		(this.target == 's' ? Action.sharedLayer : Action.defaultLayer).handle(message);
		action.key = message.key;
	}

	public final void read(InputReader in) throws IOException {
		// Fields are read in the order write puts them: target, kind, subKind, payload.
		this.target = in.readChar();
		this.kind = in.readInt();
		this.subKind = in.readInt();
		this.payload = ObjectCodec.readObject(in);
	}

	public final void write(OutputWriter out) throws IOException {
		out.writeShort(this.target);
		out.writeInt(this.kind);
		out.writeInt(this.subKind);
		// The payload must be Streamable here, or the cast fails on writing.
		ObjectCodec.writeObject(out, (Streamable) this.payload);
	}
}
