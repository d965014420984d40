package unnamed;

import java.io.IOException;

/**
 * Floating-point value; it is a 4-byte float on the wire and in arithmetic.
 */
public final class FloatValue extends SelfAssignable {
    public float value;

    public FloatValue() {
    }

    public FloatValue(float value) {
        this.value = value;
    }

    public final void read(InputReader in) throws IOException {
        value = in.readFloat();
    }

    public final void write(OutputWriter out) throws IOException {
        out.writeFloat(value);
    }

    public final String toString() {
        return "" + value;
    }
}
