package unnamed;

import java.io.IOException;

public final class LongValue extends SelfAssignable {
    public long value;

    public LongValue() {
    }

    public LongValue(long value) {
        this.value = value;
    }

    public final void read(DataReader2 in) throws IOException {
        value = in.readLong();
    }

    public final void write(ClassWriter out) throws IOException {
        out.writeLong(value);
    }

    public final String toString() {
        return "" + value;
    }
}
