package unnamed;

import java.io.IOException;

/**
 * The for loop of a script: init, then body and step while the condition leaves a true
 * BooleanValue in action.key; a NullItem key left by the body ends it. Any part may be missing
 * (no condition loops until the body breaks).
 */
public final class ForStatement implements Assignable {
	private Assignable init;
	private Assignable condition;
	private Assignable step;
	private Assignable body;

	public final void handle(Action action) {
		if (init != null) {
			init.handle(action);
		}
		while (true) {
			if (condition != null) {
				condition.handle(action);
				if (!(action.key instanceof BooleanValue) || !((BooleanValue) action.key).value) {
					return;
				}
			}
			if (body != null) {
				body.handle(action);
				if (action.key instanceof NullItem) {
					return;
				}
			}
			if (step != null) {
				step.handle(action);
			}
		}
	}

	public final void read(InputReader in) throws IOException {
		this.init = ValueCodec.readValue(in);
		this.condition = ValueCodec.readValue(in);
		this.step = ValueCodec.readValue(in);
		this.body = ValueCodec.readValue(in);
	}

	public final void write(OutputWriter out) throws IOException {
		ValueCodec.writeValue(out, this.init);
		ValueCodec.writeValue(out, this.condition);
		ValueCodec.writeValue(out, this.step);
		ValueCodec.writeValue(out, this.body);
	}
}
