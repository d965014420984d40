package unnamed;

/**
 * The "break" of a script: evaluating it leaves itself in action.key, which ends a PairSequence
 * loop. It carries no payload.
 */
public final class NullItem implements Assignable {
    public final void read(InputReader in) {
    }

    public final void write(OutputWriter out) {
    }

    public final void handle(Action action) {
        // Its own identity, not a value, is what tells the loop to stop.
        action.key = this;
    }
}
