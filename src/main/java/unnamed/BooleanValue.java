package unnamed;

import java.io.IOException;

public final class BooleanValue extends SelfAssignable {
    public boolean value;

    public BooleanValue() {
    }

    public BooleanValue(boolean value) {
        this.value = value;
    }

    /**
     * This is one boolean in the stream, nothing more; toString prints true or false.
     */
    public final void read(InputReader in) throws IOException {
        value = in.readBoolean();
    }

    public final void write(OutputWriter out) throws IOException {
        out.writeBoolean(value);
    }

    public final String toString() {
        return "" + value;
    }
}
