/*
 * Evaluates a bitwise exclusive-or. The left and then the right operand are handled on the same
 * Action, and each value is taken from m.key straight after its call. Unlike DivideAssign, nothing
 * is written back into the operands. The result class is the wider of the two among ByteFlags,
 * ShortValue, IntValue and LongValue. FloatValue, null or any other operand ends in
 * IncompatibleTypesException.
 */
package unnamed;

public final class XorOperation extends BinaryExpr {
    public final String toString() {
        return "" + this.left + "^" + this.right;
    }

    public final void handle(Action m) {
        this.left.handle(m);
        Object v1 = m.key;
        this.right.handle(m);
        Object v2 = m.key;
        if (v1 instanceof IntValue) {
            if (v2 instanceof IntValue) {
                m.key = new IntValue(((IntValue) v1).value ^ ((IntValue) v2).value);
                return;
            } else if (v2 instanceof ByteFlags) {
                // The byte operand is sign-extended before the xor, so 0 ^ (byte) -1 gives -1 with
                // all 32 bits set, not 255.
                m.key = new IntValue(((IntValue) v1).value ^ ((ByteFlags) v2).flags);
                return;
            } else if (v2 instanceof ShortValue) {
                m.key = new IntValue(((IntValue) v1).value ^ ((ShortValue) v2).value);
                return;
            } else if (v2 instanceof LongValue) {
                // Mixing in a long widens the result to LongValue; for example, 5 ^ 3L gives
                // LongValue 6.
                m.key = new LongValue(((IntValue) v1).value ^ ((LongValue) v2).value);
                return;
            }
        } else if (v1 instanceof ByteFlags) {
            if (v2 instanceof ByteFlags) {
                // The xor of two bytes is computed as int and cast back to byte so it fits the
                // ByteFlags constructor.
                m.key = new ByteFlags((byte) (((ByteFlags) v1).flags ^ ((ByteFlags) v2).flags));
                return;
            } else if (v2 instanceof IntValue) {
                m.key = new IntValue(((ByteFlags) v1).flags ^ ((IntValue) v2).value);
                return;
            } else if (v2 instanceof ShortValue) {
                // ShortValue is the wider side here, so the int xor result is cast to short.
                m.key = new ShortValue((short) (((ByteFlags) v1).flags ^ ((ShortValue) v2).value));
                return;
            } else if (v2 instanceof LongValue) {
                m.key = new LongValue(((ByteFlags) v1).flags ^ ((LongValue) v2).value);
                return;
            }
        } else if (v1 instanceof LongValue) {
            if (v2 instanceof LongValue) {
                m.key = new LongValue(((LongValue) v1).value ^ ((LongValue) v2).value);
                return;
            } else if (v2 instanceof ByteFlags) {
                m.key = new LongValue(((LongValue) v1).value ^ ((ByteFlags) v2).flags);
                return;
            } else if (v2 instanceof ShortValue) {
                m.key = new LongValue(((LongValue) v1).value ^ ((ShortValue) v2).value);
                return;
            } else if (v2 instanceof IntValue) {
                m.key = new LongValue(((LongValue) v1).value ^ ((IntValue) v2).value);
                return;
            }
        } else if (v1 instanceof ShortValue) {
            if (v2 instanceof ShortValue) {
                m.key = new ShortValue((short) (((ShortValue) v1).value ^ ((ShortValue) v2).value));
                return;
            } else if (v2 instanceof ByteFlags) {
                m.key = new ShortValue((short) (((ShortValue) v1).value ^ ((ByteFlags) v2).flags));
                return;
            } else if (v2 instanceof IntValue) {
                m.key = new IntValue(((ShortValue) v1).value ^ ((IntValue) v2).value);
                return;
            } else if (v2 instanceof LongValue) {
                m.key = new LongValue(((ShortValue) v1).value ^ ((LongValue) v2).value);
                return;
            }
        }
        // Reached only when no branch matched, since every matched pair returns above.
        throw new IncompatibleTypesException(v1, v2);
    }
}
