/*
 * Computes the bitwise AND of two evaluated operands. handle evaluates the left subexpression and
 * then the right through the same Action, reading each result from a.key, and then writes the
 * combined value back to a.key. The result takes the wider operand's kind, in the order ByteFlags,
 * ShortValue, IntValue, LongValue. Any other pairing throws IncompatibleTypesException.
 */
package unnamed;

public final class BitAnd extends BinaryExpr {
	/**
	 * Renders as left&right, using each operand's own toString, with no parentheses or spaces.
	 */
	public final String toString() { return left + "&" + right; }
	
	public final void handle(Action a) {
		left.handle(a);
		// a.key is the single result slot, so the left value is saved here before the right
		// evaluation overwrites it. From this line on, left names this saved value and hides the
		// field.
		Object left = a.key;
		// This still calls the right field, because the local named right is only declared on the
		// next line.
		right.handle(a);
		Object right = a.key;
		if(left instanceof IntValue) {
				// For example, IntValue 6 with IntValue 3 gives IntValue 2, while IntValue with
				// LongValue gives a LongValue result.
				if (right instanceof IntValue)
					a.key = new IntValue(((IntValue) left).value & ((IntValue) right).value);
				else if (right instanceof ByteFlags)
					a.key = new IntValue(((IntValue) left).value & ((ByteFlags) right).flags);
				else if (right instanceof ShortValue)
					a.key = new IntValue(((IntValue) left).value & ((ShortValue) right).value);
				else if (right instanceof LongValue)
					a.key = new LongValue(((IntValue) left).value & ((LongValue) right).value);
				else
					throw new IncompatibleTypesException(left, right);
		}
		else if (left instanceof ByteFlags) {
				// ByteFlags stays ByteFlags only when paired with another ByteFlags; with a
				// ShortValue the result becomes a ShortValue.
				if (right instanceof ByteFlags)
					a.key = new ByteFlags(((ByteFlags) left).flags & ((ByteFlags) right).flags);
				else if (right instanceof IntValue)
					a.key = new IntValue(((ByteFlags) left).flags & ((IntValue) right).value);
				else if (right instanceof ShortValue)
					a.key = new ShortValue(((ByteFlags) left).flags & ((ShortValue) right).value);
				else if (right instanceof LongValue)
					a.key = new LongValue(((ByteFlags) left).flags & ((LongValue) right).value);
				else
					throw new IncompatibleTypesException(left, right);
		}
		else if (left instanceof LongValue) {
				if (right instanceof LongValue)
					a.key = new LongValue(((LongValue) left).value & ((LongValue) right).value);
				else if (right instanceof ByteFlags)
					a.key = new LongValue(((LongValue) left).value & ((ByteFlags) right).flags);
				else if (right instanceof ShortValue)
					a.key = new LongValue(((LongValue) left).value & ((ShortValue) right).value);
				else if (right instanceof IntValue)
					a.key = new LongValue(((LongValue) left).value & ((IntValue) right).value);
				else
					throw new IncompatibleTypesException(left, right);
		}
		else if (left instanceof ShortValue) {
				if (right instanceof ShortValue)
					a.key = new ShortValue(((ShortValue) left).value & ((ShortValue) right).value);
				else if (right instanceof ByteFlags)
					a.key = new ShortValue(((ShortValue) left).value & ((ByteFlags) right).flags);
				else if (right instanceof IntValue)
					a.key = new IntValue(((ShortValue) left).value & ((IntValue) right).value);
				else if (right instanceof LongValue)
					a.key = new LongValue(((ShortValue) left).value & ((LongValue) right).value);
				else
					throw new IncompatibleTypesException(left, right);
		}
		else
			throw new IncompatibleTypesException(left, right);
	}
}
