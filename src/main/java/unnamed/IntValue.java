package unnamed;

import java.io.IOException;

/**
 * Int value; equal by value, so fresh instances can serve as Hashtable keys.
 */
public final class IntValue extends SelfAssignable {
    public int value;

    public IntValue() {
    }

    public IntValue(int value) {
        this.value = value;
    }

    public final void read(InputReader in) {
        // readInt declares no checked exception, so read needs no throws clause.
        value = in.readInt();
    }

    public final void write(OutputWriter out) throws IOException {
        out.writeInt(value);
    }

    public final String toString() {
        return "" + value;
    }

    public final boolean equals(Object obj) {
        return obj instanceof IntValue && ((IntValue) obj).value == value;
    }

    /**
     * The hash is the value itself, so equal instances hash alike, as Hashtable requires.
     */
    public final int hashCode() {
        return value;
    }
}
