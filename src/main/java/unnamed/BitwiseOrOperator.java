/*
 * Computes a bitwise OR node in an expression tree. handle evaluates the left and then the right
 * child through the same Action, and each child leaves its value in action.key. The two values are
 * then combined by runtime type, and a new value object is written back to action.key for the
 * caller. Pairs outside IntValue, ByteFlags, ShortValue and LongValue raise
 * IncompatibleTypesException.
 */
package unnamed;

/**
 * Evaluates left | right over IntValue, ByteFlags, ShortValue and LongValue operands, storing the
 * result in action.key.
 */
public final class BitwiseOrOperator extends BinaryExpr {

        @Override
        public final String toString() {
            // Renders both operands through their own toString with no spaces, so a tree for a and
            // b prints as a|b.
            return new StringBuffer().append("").append(left).append("|").append(right).toString();
        }

        @Override
        public final void handle(Action action) {
            // The left value is copied out of action.key before the right child runs, because
            // evaluating the right side overwrites that same field.
            left.handle(action);
            Object leftValue = action.key;
            right.handle(action);
            Object rightValue = action.key;
            // the result takes the wider of the two operand types
            if(leftValue instanceof IntValue) {
                if(rightValue instanceof IntValue) {
                    action.key = new IntValue(((IntValue) leftValue).value | ((IntValue) rightValue).value);
                    return;
                } else if(rightValue instanceof ByteFlags) {
                    action.key = new IntValue(((IntValue) leftValue).value | ((ByteFlags) rightValue).flags);
                    return;
                } else if(rightValue instanceof ShortValue) {
                    action.key = new IntValue(((IntValue) leftValue).value | ((ShortValue) rightValue).value);
                    return;
                } else if(rightValue instanceof LongValue) {
                    // The int operand is widened to long with its sign kept, so IntValue -1 with
                    // LongValue 0 gives LongValue -1, and IntValue 5 with LongValue 8 gives
                    // LongValue 13.
                    action.key = new LongValue(((IntValue) leftValue).value | ((LongValue) rightValue).value);
                    return;
                }
            } else if(leftValue instanceof ByteFlags) {
                if(rightValue instanceof ByteFlags) {
                    // Java promotes both bytes to int before the OR, so the ByteFlags constructor
                    // receives an int here.
                    action.key = new ByteFlags(((ByteFlags) leftValue).flags | ((ByteFlags) rightValue).flags);
                    return;
                } else if(rightValue instanceof IntValue) {
                    action.key = new IntValue(((ByteFlags) leftValue).flags | ((IntValue) rightValue).value);
                    return;
                } else if(rightValue instanceof ShortValue) {
                    // A byte with a short yields a ShortValue rather than an IntValue, so flags 1
                    // with short 2 gives ShortValue 3.
                    action.key = new ShortValue(((ByteFlags) leftValue).flags | ((ShortValue) rightValue).value);
                    return;
                } else if(rightValue instanceof LongValue) {
                    action.key = new LongValue(((ByteFlags) leftValue).flags | ((LongValue) rightValue).value);
                    return;
                }
            } else if(leftValue instanceof LongValue) {
                if(rightValue instanceof LongValue) {
                    action.key = new LongValue(((LongValue) leftValue).value | ((LongValue) rightValue).value);
                    return;
                } else if(rightValue instanceof ByteFlags) {
                    action.key = new LongValue(((LongValue) leftValue).value | ((ByteFlags) rightValue).flags);
                    return;
                } else if(rightValue instanceof ShortValue) {
                    action.key = new LongValue(((LongValue) leftValue).value | ((ShortValue) rightValue).value);
                    return;
                } else if(rightValue instanceof IntValue) {
                    action.key = new LongValue(((LongValue) leftValue).value | ((IntValue) rightValue).value);
                    return;
                }
            } else if(leftValue instanceof ShortValue) {
                if(rightValue instanceof ShortValue) {
                    action.key = new ShortValue(((ShortValue) leftValue).value | ((ShortValue) rightValue).value);
                    return;
                } else if(rightValue instanceof ByteFlags) {
                    action.key = new ShortValue(((ShortValue) leftValue).value | ((ByteFlags) rightValue).flags);
                    return;
                } else if(rightValue instanceof IntValue) {
                    // A short with an int gives an IntValue, the same result type as the reverse
                    // order.
                    action.key = new IntValue(((ShortValue) leftValue).value | ((IntValue) rightValue).value);
                    return;
                } else if(rightValue instanceof LongValue) {
                    action.key = new LongValue(((ShortValue) leftValue).value | ((LongValue) rightValue).value);
                    return;
                }
            }
            // Reached when either value is null or of any other type, or when the left type
            // matched but the right did not. In that case nothing is written, so action.key still
            // holds the right operand's value when the exception propagates.
            throw new IncompatibleTypesException(leftValue, rightValue);
        }
    };
