/*
 * Applies Java's arithmetic right shift to two evaluated operands, using the same handle protocol
 * as the other binary nodes. Left and then right are evaluated through one Action, and the shifted
 * value is written back to a.key. The kinds of the left operand and the distance together pick the
 * result kind. A FloatValue is accepted only as the distance, and any unsupported kind throws
 * IncompatibleTypesException.
 */
package unnamed;

public final class ShiftRight extends BinaryExpr {
	public final String toString() { return left + ">>" + right; }
	
	public final void handle(Action a) {
		left.handle(a);
		// Saved before the right subexpression overwrites a.key; from here on this local hides the
		// left field.
		Object left = a.key;
		right.handle(a);
		Object right = a.key;
		if(left instanceof IntValue) {
				// The shift keeps the sign, so IntValue -8 >> IntValue 1 gives IntValue -4. Java
				// masks the distance to 5 bits for an int left operand and 6 bits for a long one,
				// so with an int left, 8 >> 33 yields 4.
				if (right instanceof IntValue)
					a.key = new IntValue(((IntValue) left).value >> ((IntValue) right).value);
				else if (right instanceof ByteFlags)
					a.key = new IntValue(((IntValue) left).value >> ((ByteFlags) right).flags);
				else if (right instanceof ShortValue)
					a.key = new IntValue(((IntValue) left).value >> ((ShortValue) right).value);
				else if (right instanceof LongValue)
					a.key = new LongValue(((IntValue) left).value >> (int)((LongValue) right).value);
				else if (right instanceof FloatValue)
					a.key = new FloatValue(((IntValue) left).value >> (int)((FloatValue) right).value);
				else
					throw new IncompatibleTypesException(left, right);
		}
		else if (left instanceof ByteFlags) {
				// LongValue and FloatValue distances are cast to int first. A FloatValue distance
				// of 2.9 truncates to 2, so 16 >> 2.9 gives 4, wrapped as a FloatValue.
				if (right instanceof ByteFlags)
					a.key = new ByteFlags(((ByteFlags) left).flags >> ((ByteFlags) right).flags);
				else if (right instanceof IntValue)
					a.key = new IntValue(((ByteFlags) left).flags >> ((IntValue) right).value);
				else if (right instanceof ShortValue)
					a.key = new ShortValue(((ByteFlags) left).flags >> ((ShortValue) right).value);
				else if (right instanceof LongValue)
					a.key = new LongValue(((ByteFlags) left).flags >> (int)((LongValue) right).value);
				else if (right instanceof FloatValue)
					a.key = new FloatValue(((ByteFlags) left).flags >> (int)((FloatValue) right).value);
				else
					throw new IncompatibleTypesException(left, right);
		}
		else if (left instanceof LongValue) {
				// With a long left operand, the int cast of a long distance keeps only its low 32
				// bits before the shift masks it to 6.
				if (right instanceof LongValue)
					a.key = new LongValue(((LongValue) left).value >> (int)((LongValue) right).value);
				else if (right instanceof ByteFlags)
					a.key = new LongValue(((LongValue) left).value >> ((ByteFlags) right).flags);
				else if (right instanceof ShortValue)
					a.key = new LongValue(((LongValue) left).value >> ((ShortValue) right).value);
				else if (right instanceof IntValue)
					a.key = new LongValue(((LongValue) left).value >> ((IntValue) right).value);
				else if (right instanceof FloatValue)
					a.key = new FloatValue(((LongValue) left).value >> (int)((FloatValue) right).value);
				else
					throw new IncompatibleTypesException(left, right);
		}
		else if (left instanceof ShortValue) {
				if (right instanceof ShortValue)
					a.key = new ShortValue(((ShortValue) left).value >> ((ShortValue) right).value);
				else if (right instanceof ByteFlags)
					a.key = new ShortValue(((ShortValue) left).value >> ((ByteFlags) right).flags);
				else if (right instanceof IntValue)
					a.key = new IntValue(((ShortValue) left).value >> ((IntValue) right).value);
				else if (right instanceof LongValue)
					a.key = new LongValue(((ShortValue) left).value >> (int)((LongValue) right).value);
				else if (right instanceof FloatValue)
					a.key = new FloatValue(((ShortValue) left).value >> (int)((FloatValue) right).value);
				else
					throw new IncompatibleTypesException(left, right);
		}
		else
			throw new IncompatibleTypesException(left, right);
	}
}
