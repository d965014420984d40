package unnamed;

import java.io.IOException;

/**
 * Streams as one short, so read must stay paired with writeShort.
 */
public final class ShortValue extends SelfAssignable {
    public short value;

    public ShortValue() {
    }

    public ShortValue(int value) {
        // Keeps only the low 16 bits, so 40000 is stored as -25536.
        this.value = (short) value;
    }

    public final void read(InputReader in) throws IOException {
        value = in.readShort();
    }

    public final void write(OutputWriter out) throws IOException {
        out.writeShort(value);
    }

    public final String toString() {
        return "" + value;
    }
}
