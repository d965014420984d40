package unnamed;

/**
 * Compound remainder over the numeric wrappers; the result type follows the left operand.
 */
public final class RemainderAssign extends BinaryExpr {
    public final String toString() {
        return "" + this.left + "%=" + this.right;
    }

    // The left operand's value is updated in place as well as returned in a new object.
    public final void handle(Action m) {
        // Left runs first, then right; both run before any type check.
        this.left.handle(m);
        // Kept because right.handle overwrites m.key.
        Object v1 = m.key;
        this.right.handle(m);
        Object v2 = m.key;
        // Integral divisors are narrowed to the left operand's type first, e.g. a LongValue of 300
        // becomes the byte 44 when the left is ByteFlags.
        if (v1 instanceof IntValue) {
            if (v2 instanceof IntValue) {
                // An integral zero divisor throws ArithmeticException here; only the FloatValue
                // branch gives NaN.
                m.key = new IntValue(((IntValue) v1).value %= ((IntValue) v2).value);
                return;
            } else if (v2 instanceof ByteFlags) {
                m.key = new IntValue(((IntValue) v1).value %= ((ByteFlags) v2).flags);
                return;
            } else if (v2 instanceof ShortValue) {
                m.key = new IntValue(((IntValue) v1).value %= ((ShortValue) v2).value);
                return;
            } else if (v2 instanceof LongValue) {
                // The long is cut to int first, so a divisor of 4294967296 becomes 0 and throws
                // ArithmeticException.
                m.key = new IntValue(((IntValue) v1).value %= ((int) ((LongValue) v2).value));
                return;
            } else if (v2 instanceof FloatValue) {
                // The remainder is taken in float and then truncated, so 7 %= 2.9 gives 1 and
                // 7 %= 0.5 gives 0.
                m.key = new IntValue(((IntValue) v1).value %= ((FloatValue) v2).value);
                return;
            }
        } else if (v1 instanceof ByteFlags) {
            if (v2 instanceof ByteFlags) {
                m.key = new ByteFlags(((ByteFlags) v1).flags %= ((ByteFlags) v2).flags);
                return;
            } else if (v2 instanceof IntValue) {
                // The divisor is cut to byte, so an IntValue of 256 becomes 0 and throws
                // ArithmeticException.
                m.key = new ByteFlags(((ByteFlags) v1).flags %= ((byte) ((IntValue) v2).value));
                return;
            } else if (v2 instanceof ShortValue) {
                m.key = new ByteFlags(((ByteFlags) v1).flags %= ((byte) ((ShortValue) v2).value));
                return;
            } else if (v2 instanceof LongValue) {
                m.key = new ByteFlags(((ByteFlags) v1).flags %= ((byte) ((int) ((LongValue) v2).value)));
                return;
            } else if (v2 instanceof FloatValue) {
                // The float remainder is cast back to byte; a zero divisor gives NaN, which is
                // stored as 0.
                m.key = new ByteFlags(((ByteFlags) v1).flags %= ((FloatValue) v2).value);
                return;
            }
        } else if (v1 instanceof LongValue) {
            if (v2 instanceof LongValue) {
                m.key = new LongValue(((LongValue) v1).value %= ((LongValue) v2).value);
                return;
            } else if (v2 instanceof ByteFlags) {
                m.key = new LongValue(((LongValue) v1).value %= ((ByteFlags) v2).flags);
                return;
            } else if (v2 instanceof ShortValue) {
                m.key = new LongValue(((LongValue) v1).value %= ((ShortValue) v2).value);
                return;
            } else if (v2 instanceof IntValue) {
                m.key = new LongValue(((LongValue) v1).value %= ((IntValue) v2).value);
                return;
            } else if (v2 instanceof FloatValue) {
                // The long is widened to float before the remainder, so values past 2^24 may lose
                // low digits.
                m.key = new LongValue(((LongValue) v1).value %= ((FloatValue) v2).value);
                return;
            }
        } else if (v1 instanceof ShortValue) {
            if (v2 instanceof ShortValue) {
                m.key = new ShortValue(((ShortValue) v1).value %= ((ShortValue) v2).value);
                return;
            } else if (v2 instanceof ByteFlags) {
                m.key = new ShortValue(((ShortValue) v1).value %= ((ByteFlags) v2).flags);
                return;
            } else if (v2 instanceof IntValue) {
                // The divisor is cut to short, so an IntValue of 65536 becomes 0 and throws
                // ArithmeticException.
                m.key = new ShortValue(((ShortValue) v1).value %= ((short) ((IntValue) v2).value));
                return;
            } else if (v2 instanceof LongValue) {
                m.key = new ShortValue(((ShortValue) v1).value %= ((short) ((int) ((LongValue) v2).value)));
                return;
            } else if (v2 instanceof FloatValue) {
                m.key = new ShortValue(((ShortValue) v1).value %= ((FloatValue) v2).value);
                return;
            }
        } else if (v1 instanceof FloatValue) {
            if (v2 instanceof FloatValue) {
                // The result keeps the dividend's sign: -7 %= 3 gives -1.
                m.key = new FloatValue(((FloatValue) v1).value %= ((FloatValue) v2).value);
                return;
            } else if (v2 instanceof ByteFlags) {
                m.key = new FloatValue(((FloatValue) v1).value %= ((ByteFlags) v2).flags);
                return;
            } else if (v2 instanceof ShortValue) {
                m.key = new FloatValue(((FloatValue) v1).value %= ((ShortValue) v2).value);
                return;
            } else if (v2 instanceof IntValue) {
                m.key = new FloatValue(((FloatValue) v1).value %= ((IntValue) v2).value);
                return;
            } else if (v2 instanceof LongValue) {
                // The long divisor is converted to float and may lose precision.
                m.key = new FloatValue(((FloatValue) v1).value %= ((LongValue) v2).value);
                return;
            }
        }
        // Any pair not listed, including a null operand, ends here.
        throw new IncompatibleTypesException(v1, v2);
    }
}
