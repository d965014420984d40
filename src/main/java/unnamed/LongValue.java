package unnamed;

import java.io.IOException;

public final class LongValue extends SelfAssignable {
    public long value;

    public LongValue() {
    }

    public LongValue(long value) {
        this.value = value;
    }

    public final void read(InputReader in) throws IOException {
        // Must read exactly what write emits, one long, so stored values round-trip.
        value = in.readLong();
    }

    public final void write(OutputWriter out) throws IOException {
        out.writeLong(value);
    }

    public final String toString() {
        return "" + value;
    }
}
