package unnamed;

import java.io.IOException;

/**
 * With both set, runs first and then repeats second while action.key is a true BooleanValue; a
 * NullItem key ends it early.
 */
public final class PairSequence implements Assignable {
    private Assignable first;
    private Assignable second;

    public final void read(InputReader dis) throws IOException {
        this.first = ValueCodec.readValue(dis);
        this.second = ValueCodec.readValue(dis);
    }

    public final void write(OutputWriter dos) throws IOException {
        ValueCodec.writeValue(dos, this.first);
        ValueCodec.writeValue(dos, this.second);
    }

    public final void handle(Action action) {
        if (second != null) {
            if (first != null) {
                // first acts as the loop condition, second as the body
                first.handle(action);
                Assignable condition;
                while (((condition = (Assignable) action.key) instanceof BooleanValue) && ((BooleanValue) condition).value) {
                    second.handle(action);
                    if (action.key instanceof NullItem) {
                        return;
                    }
                    first.handle(action);
                }
            } else {
                // With no condition, second runs at least once and repeats until it leaves a
                // NullItem in action.key.
                do {
                    second.handle(action);
                } while (!(action.key instanceof NullItem));
            }
        }
    }
}
