package unnamed;

/**
 * Evaluates left then right into action.key and replaces it with their sum, widening to the wider
 * operand type; a text on the left is joined with the right value's text. Unsupported pairs throw
 * IncompatibleTypesException.
 */
public final class AddExpression extends BinaryExpr {

    /**
     * Unlike AddAssign, neither operand object is changed: every branch stores a new value, so the
     * operands keep their values.
     */
    public final void handle(Action action) {

        // Both operands share one Action, so each result must be read from action.key before the
        // next evaluation overwrites it.
        left.handle(action);
        Object first = action.key;
        // Right is evaluated after left, so any effects of the left operand happen first.
        right.handle(action);
        // A null from either side fails every instanceof test: a numeric left then throws, and a
        // text left appends "null".
        Object second = action.key;
        // Text joins only from the left. "a" + 1 gives "a1", but 1 + "a" throws, because no
        // numeric branch accepts a TextValue. For two numbers the result kind does not depend on
        // order, e.g. byte plus short gives ShortValue either way. Int plus int is int arithmetic
        // and wraps, e.g. 2147483647 + 1 gives -2147483648. Int plus long is done in long and does
        // not wrap there.
        if (first instanceof IntValue) {
            // Int plus byte or short stays IntValue; int plus long becomes LongValue, and
            // anything with a float becomes FloatValue.
            if (second instanceof IntValue)
                action.key = new IntValue(((IntValue) first).value + ((IntValue) second).value);
            else if (second instanceof ByteFlags)
                action.key = new IntValue(((IntValue) first).value + ((ByteFlags) second).flags);
            else if (second instanceof ShortValue)
                action.key = new IntValue(((IntValue) first).value + ((ShortValue) second).value);
            else if (second instanceof LongValue)
                action.key = new LongValue(((IntValue) first).value + ((LongValue) second).value);
            else if (second instanceof FloatValue)
                action.key = new FloatValue(((IntValue) first).value + ((FloatValue) second).value);
            else
                throw new IncompatibleTypesException(first, second);
        } else if (first instanceof ByteFlags) {
            // Byte plus byte stays ByteFlags, so 100 + 100 = 200 is stored as -56.
            if (second instanceof ByteFlags)
                action.key = new ByteFlags(((ByteFlags) first).flags + ((ByteFlags) second).flags);
            else if (second instanceof IntValue)
                action.key = new IntValue(((ByteFlags) first).flags + ((IntValue) second).value);
            else if (second instanceof ShortValue)
                action.key = new ShortValue(((ByteFlags) first).flags + ((ShortValue) second).value);
            else if (second instanceof LongValue)
                action.key = new LongValue(((ByteFlags) first).flags + ((LongValue) second).value);
            else if (second instanceof FloatValue)
                action.key = new FloatValue(((ByteFlags) first).flags + ((FloatValue) second).value);
            else
                throw new IncompatibleTypesException(first, second);
        } else if (first instanceof LongValue) {
            // Long plus any integer kind stays LongValue; only a float operand changes the result
            // to FloatValue.
            if (second instanceof LongValue)
                action.key = new LongValue(((LongValue) first).value + ((LongValue) second).value);
            else if (second instanceof ByteFlags)
                action.key = new LongValue(((LongValue) first).value + ((ByteFlags) second).flags);
            else if (second instanceof ShortValue)
                action.key = new LongValue(((LongValue) first).value + ((ShortValue) second).value);
            else if (second instanceof IntValue)
                action.key = new LongValue(((LongValue) first).value + ((IntValue) second).value);
            else if (second instanceof FloatValue)
                action.key = new FloatValue(((LongValue) first).value + ((FloatValue) second).value);
            else
                throw new IncompatibleTypesException(first, second);
        } else if (first instanceof ShortValue) {
            // Short plus short or byte stays ShortValue; int, long and float operands widen the
            // result to their own type.
            if (second instanceof ShortValue)
                action.key = new ShortValue(((ShortValue) first).value + ((ShortValue) second).value);
            else if (second instanceof ByteFlags)
                action.key = new ShortValue(((ShortValue) first).value + ((ByteFlags) second).flags);
            else if (second instanceof IntValue)
                action.key = new IntValue(((ShortValue) first).value + ((IntValue) second).value);
            else if (second instanceof LongValue)
                action.key = new LongValue(((ShortValue) first).value + ((LongValue) second).value);
            else if (second instanceof FloatValue)
                action.key = new FloatValue(((ShortValue) first).value + ((FloatValue) second).value);
            else
                throw new IncompatibleTypesException(first, second);
        } else if (first instanceof FloatValue) {
            // A float on the left always gives FloatValue, whatever integer kind is on the right.
            if (second instanceof FloatValue)
                action.key = new FloatValue(((FloatValue) first).value + ((FloatValue) second).value);
            else if (second instanceof ByteFlags)
                action.key = new FloatValue(((FloatValue) first).value + ((ByteFlags) second).flags);
            else if (second instanceof ShortValue)
                action.key = new FloatValue(((FloatValue) first).value + ((ShortValue) second).value);
            else if (second instanceof IntValue)
                action.key = new FloatValue(((FloatValue) first).value + ((IntValue) second).value);
            else if (second instanceof LongValue)
                action.key = new FloatValue(((FloatValue) first).value + ((LongValue) second).value);
            else
                throw new IncompatibleTypesException(first, second);
        } else if (first instanceof TextValue) {
            // The left text is left unchanged, unlike AddAssign.
            action.key = new TextValue(((TextValue) first).getText() + second);
        } else {
            // Reached when the left value is not numeric or text, including null.
            throw new IncompatibleTypesException(first, second);
        }
    }
    
    public final String toString() {
        // Prints without parentheses, so nested sums lose their grouping in the text.
        return "" + left + "+" + right;
    }
}
