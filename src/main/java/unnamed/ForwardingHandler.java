package unnamed;

import java.io.IOException;

/**
 * Passes each decoded chunk on to a target as a new Action.
 */
final public class ForwardingHandler extends ChunkedDataReader {
	private EventHandler target;public final String toString(){return "CLASS{37}";}	public ForwardingHandler(EventHandler target) {
		this.target=target;
	}
	final public void handle(Action action) throws IOException {
		// Queues the action through the owner's send; the two flags are passed as they stand.
		owner.send(this,action,false,true);
	}
	final protected void process(final byte[] data,InputReader dataReader) throws IOException {
		// The raw data bytes are ignored; the target reads only from the reader.
		target.handle(new Action(dataReader));
	}
}
