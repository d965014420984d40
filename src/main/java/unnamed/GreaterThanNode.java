/*
 * Evaluates a greater-than comparison of two operand nodes and leaves a BooleanValue in
 * action.key. The left node is handled before the right, and each result is read from action.key
 * straight after its own handle call, because the next call overwrites it. Only the five numeric
 * value kinds are compared; any other operand, text or null included, throws
 * IncompatibleTypesException.
 */
package unnamed;

public final class GreaterThanNode extends BinaryExpr {public final String toString(){return ""+left+'>'+right;}
	public final void handle(Action action) {
		left.handle(action);
		// These locals hide the operand fields, so the later code compares evaluated values rather
		// than the nodes.
		Object left = action.key;
		right.handle(action);
		Object right = action.key;
		if (left instanceof IntValue) {
			if (right instanceof IntValue) {
				// Nothing is cast here: Java's binary numeric promotion widens the narrower side,
				// so IntValue 3 against LongValue 2 compares 3L > 2L and yields true.
				action.key = new BooleanValue(((IntValue) left).value > ((IntValue) right).value);
				return;
			} else if (right instanceof ByteFlags) {
				action.key = new BooleanValue(((IntValue) left).value > ((ByteFlags) right).flags);
				return;
			} else if (right instanceof ShortValue) {
				action.key = new BooleanValue(((IntValue) left).value > ((ShortValue) right).value);
				return;
			} else if (right instanceof LongValue) {
				action.key = new BooleanValue(((IntValue) left).value > ((LongValue) right).value);
				return;
			} else if (right instanceof FloatValue) {
				// Against a FloatValue the integer side is promoted to floating point, so IntValue
				// 3 > FloatValue 2.5 is true, while a NaN on either side makes the result false.
				action.key = new BooleanValue(((IntValue) left).value > ((FloatValue) right).value);
				return;
			}
		} else if (left instanceof ByteFlags) {
			if (right instanceof ByteFlags) {
				action.key = new BooleanValue(((ByteFlags) left).flags > ((ByteFlags) right).flags);
				return;
			} else if (right instanceof IntValue) {
				action.key = new BooleanValue(((ByteFlags) left).flags > ((IntValue) right).value);
				return;
			} else if (right instanceof ShortValue) {
				action.key = new BooleanValue(((ByteFlags) left).flags > ((ShortValue) right).value);
				return;
			} else if (right instanceof LongValue) {
				action.key = new BooleanValue(((ByteFlags) left).flags > ((LongValue) right).value);
				return;
			} else if (right instanceof FloatValue) {
				action.key = new BooleanValue(((ByteFlags) left).flags > ((FloatValue) right).value);
				return;
			}
		} else if (left instanceof LongValue) {
			if (right instanceof LongValue) {
				action.key = new BooleanValue(((LongValue) left).value > ((LongValue) right).value);
				return;
			} else if (right instanceof ByteFlags) {
				action.key = new BooleanValue(((LongValue) left).value > ((ByteFlags) right).flags);
				return;
			} else if (right instanceof ShortValue) {
				action.key = new BooleanValue(((LongValue) left).value > ((ShortValue) right).value);
				return;
			} else if (right instanceof IntValue) {
				action.key = new BooleanValue(((LongValue) left).value > ((IntValue) right).value);
				return;
			} else if (right instanceof FloatValue) {
				// A long converted to floating point can lose its low digits, so two large, nearby
				// values may compare as equal and yield false.
				action.key = new BooleanValue(((LongValue) left).value > ((FloatValue) right).value);
				return;
			}
		} else if (left instanceof ShortValue) {
			if (right instanceof ShortValue) {
				action.key = new BooleanValue(((ShortValue) left).value > ((ShortValue) right).value);
				return;
			} else if (right instanceof ByteFlags) {
				action.key = new BooleanValue(((ShortValue) left).value > ((ByteFlags) right).flags);
				return;
			} else if (right instanceof IntValue) {
				action.key = new BooleanValue(((ShortValue) left).value > ((IntValue) right).value);
				return;
			} else if (right instanceof LongValue) {
				action.key = new BooleanValue(((ShortValue) left).value > ((LongValue) right).value);
				return;
			} else if (right instanceof FloatValue) {
				action.key = new BooleanValue(((ShortValue) left).value > ((FloatValue) right).value);
				return;
			}
		} else if (left instanceof FloatValue) {
			if (right instanceof FloatValue) {
				action.key = new BooleanValue(((FloatValue) left).value > ((FloatValue) right).value);
				return;
			} else if (right instanceof ByteFlags) {
				action.key = new BooleanValue(((FloatValue) left).value > ((ByteFlags) right).flags);
				return;
			} else if (right instanceof ShortValue) {
				action.key = new BooleanValue(((FloatValue) left).value > ((ShortValue) right).value);
				return;
			} else if (right instanceof LongValue) {
				action.key = new BooleanValue(((FloatValue) left).value > ((LongValue) right).value);
				return;
			} else if (right instanceof IntValue) {
				action.key = new BooleanValue(((FloatValue) left).value > ((IntValue) right).value);
				return;
			}
		}
		// Reached for any pairing not matched above; both evaluated values are passed to the
		// exception.
		throw new IncompatibleTypesException(left, right);
	}
}
