/*
 * Evaluates a compound addition of two operand nodes and leaves the sum in action.key. The left
 * node is handled first and its result read from action.key, then the right node the same way, so
 * each result must be captured before the next handle call overwrites the key. The result takes
 * the left operand's type, and a text left operand appends the right one's string form; every
 * other pairing throws IncompatibleTypesException.
 */
package unnamed;

public final class AddAssign extends BinaryExpr {public final String toString(){return ""+left+"+="+right;}
	public final void handle(Action action) {
		left.handle(action);
		// The locals named left and right hide the inherited operand fields from here on, so the
		// rest of the method works on evaluated values, not on nodes.
		Object left = action.key;
		right.handle(action);
		Object right = action.key;
		if (left instanceof IntValue) {
			if (right instanceof IntValue) {
				// Each branch writes the sum back into the left operand object through the
				// compound assignment, then wraps the same number in a new object for action.key.
				action.key = new IntValue(((IntValue) left).value += ((IntValue) right).value);
				return;
			} else if (right instanceof ByteFlags) {
				action.key = new IntValue(((IntValue) left).value += ((ByteFlags) right).flags);
				return;
			} else if (right instanceof ShortValue) {
				action.key = new IntValue(((IntValue) left).value += ((ShortValue) right).value);
				return;
			} else if (right instanceof LongValue) {
				// A wider or floating right value is cast to the left's type before adding:
				// LongValue 3 added to IntValue 5 gives IntValue 8, and FloatValue 2.9 adds only 2
				// because the cast truncates toward zero.
				action.key = new IntValue(((IntValue) left).value += (int) ((LongValue) right).value);
				return;
			} else if (right instanceof FloatValue) {
				action.key = new IntValue(((IntValue) left).value += (int) ((FloatValue) right).value);
				return;
			}
		} else if (left instanceof ByteFlags) {
			if (right instanceof ByteFlags) {
				action.key = new ByteFlags(((ByteFlags) left).flags += ((ByteFlags) right).flags);
				return;
			} else if (right instanceof IntValue) {
				// A (byte) cast keeps only the low eight bits, so IntValue 300 adds 44.
				action.key = new ByteFlags(((ByteFlags) left).flags += (byte) ((IntValue) right).value);
				return;
			} else if (right instanceof ShortValue) {
				action.key = new ByteFlags(((ByteFlags) left).flags += (byte) ((ShortValue) right).value);
				return;
			} else if (right instanceof LongValue) {
				action.key = new ByteFlags(((ByteFlags) left).flags += (byte) ((LongValue) right).value);
				return;
			} else if (right instanceof FloatValue) {
				action.key = new ByteFlags(((ByteFlags) left).flags += (byte) ((FloatValue) right).value);
				return;
			}
		} else if (left instanceof LongValue) {
			if (right instanceof LongValue) {
				action.key = new LongValue(((LongValue) left).value += ((LongValue) right).value);
				return;
			} else if (right instanceof ByteFlags) {
				action.key = new LongValue(((LongValue) left).value += ((ByteFlags) right).flags);
				return;
			} else if (right instanceof ShortValue) {
				action.key = new LongValue(((LongValue) left).value += ((ShortValue) right).value);
				return;
			} else if (right instanceof IntValue) {
				action.key = new LongValue(((LongValue) left).value += ((IntValue) right).value);
				return;
			} else if (right instanceof FloatValue) {
				action.key = new LongValue(((LongValue) left).value += (long) ((FloatValue) right).value);
				return;
			}
		} else if (left instanceof ShortValue) {
			if (right instanceof ShortValue) {
				action.key = new ShortValue(((ShortValue) left).value += ((ShortValue) right).value);
				return;
			} else if (right instanceof ByteFlags) {
				action.key = new ShortValue(((ShortValue) left).value += ((ByteFlags) right).flags);
				return;
			} else if (right instanceof IntValue) {
				// A (short) cast keeps the low sixteen bits, so IntValue 70000 adds 4464.
				action.key = new ShortValue(((ShortValue) left).value += (short) ((IntValue) right).value);
				return;
			} else if (right instanceof LongValue) {
				action.key = new ShortValue(((ShortValue) left).value += (short) ((LongValue) right).value);
				return;
			} else if (right instanceof FloatValue) {
				action.key = new ShortValue(((ShortValue) left).value += (short) ((FloatValue) right).value);
				return;
			}
		} else if (left instanceof FloatValue) {
			if (right instanceof FloatValue) {
				action.key = new FloatValue(((FloatValue) left).value += ((FloatValue) right).value);
				return;
			} else if (right instanceof ByteFlags) {
				action.key = new FloatValue(((FloatValue) left).value += ((ByteFlags) right).flags);
				return;
			} else if (right instanceof ShortValue) {
				action.key = new FloatValue(((FloatValue) left).value += ((ShortValue) right).value);
				return;
			} else if (right instanceof IntValue) {
				action.key = new FloatValue(((FloatValue) left).value += ((IntValue) right).value);
				return;
			} else if (right instanceof LongValue) {
				action.key = new FloatValue(((FloatValue) left).value += ((LongValue) right).value);
				return;
			}
		} else if (left instanceof TextValue) {
			((TextValue) left).text = ((TextValue) left).getText() + right;
			// Any right operand is accepted here, null included, because concatenation uses its
			// string form; the left TextValue's own text is replaced as well as copied into the
			// new result.
			action.key = new TextValue(((TextValue) left).getText());
			return;
		}
		// Reached when the left type is none of the six handled above, or when a numeric left
		// meets a right of another kind, such as text.
		throw new IncompatibleTypesException(left, right);
	}
}
