package unnamed;

import java.io.IOException;

/**
 * Base of the operators: two operand nodes, read and written left first through ValueCodec.
 */
public abstract class BinaryExpr implements Assignable {
    protected Assignable left;
    protected Assignable right;

    /**
     * Left is read before right, the order write uses. Changing one without the other swaps the
     * operands.
     */
    public final void read(InputReader in) throws IOException {
        left = ValueCodec.readRequiredValue(in);
        right = ValueCodec.readRequiredValue(in);
    }

    public final void write(OutputWriter out) throws IOException {
        ValueCodec.writeRequiredValue(out, left);
        ValueCodec.writeRequiredValue(out, right);
    }
}
