package unnamed;

import java.io.IOException;

/**
 * The if/else of a script: runs the condition, then the first branch if it left a true
 * BooleanValue in action.key, else the second. Either branch may be missing.
 */
public final class SelectionItem implements Assignable {
	private Assignable condition;
	private Assignable then;
	private Assignable otherwise;

	public final void handle(Action action) {
		condition.handle(action);
		// Anything but a BooleanValue holding true picks the second branch. That includes null and
		// a BooleanValue holding false.
		Assignable branch = action.key instanceof BooleanValue && ((BooleanValue) action.key).value ? then : otherwise;
		if (branch != null) {
			branch.handle(action);
		}
	}

	public final void read(InputReader in) throws IOException {
		// The condition is required. Either branch may be absent and is read back as missing.
		this.condition = ValueCodec.readRequiredValue(in);
		this.then = ValueCodec.readValue(in);
		this.otherwise = ValueCodec.readValue(in);
	}

	public final void write(OutputWriter out) throws IOException {
		ValueCodec.writeRequiredValue(out, this.condition);
		ValueCodec.writeValue(out, this.then);
		ValueCodec.writeValue(out, this.otherwise);
	}
}
