package unnamed;

/**
 * Evaluates "left == right" for mixed numeric operands and stores a BooleanValue in a.key; any
 * pairing not listed below throws IncompatibleTypesException.
 */
public final class Equal extends BinaryExpr {
	public final String toString() { return left + "==" + right; }
	
	public final void handle(Action a) {
		left.handle(a);
		// Capture the left result before evaluating the right operand, because right.handle
		// overwrites a.key. Reading a.key once after both calls would compare the right value with
		// itself.
		Object left = a.key;
		right.handle(a);
		Object right = a.key;
		// Each operand pair uses Java's binary numeric promotion, so an int compared with a long
		// is widened to long first. An int or long compared with a float is converted to float,
		// and large values can round, so a difference in low bits may not show.
		if(left instanceof IntValue) {
				if (right instanceof IntValue)
					a.key = new BooleanValue(((IntValue) left).value == ((IntValue) right).value);
				else if (right instanceof ByteFlags)
					a.key = new BooleanValue(((IntValue) left).value == ((ByteFlags) right).flags);
				else if (right instanceof ShortValue)
					a.key = new BooleanValue(((IntValue) left).value == ((ShortValue) right).value);
				else if (right instanceof LongValue)
					a.key = new BooleanValue(((IntValue) left).value == ((LongValue) right).value);
				else if (right instanceof FloatValue)
					a.key = new BooleanValue(((IntValue) left).value == ((FloatValue) right).value);
				else
					throw new IncompatibleTypesException(left, right);
		}
		else if (left instanceof ByteFlags) {
				// The same pairings apply with ByteFlags on the left, so the result does not
				// depend on operand order.
				if (right instanceof ByteFlags)
					a.key = new BooleanValue(((ByteFlags) left).flags == ((ByteFlags) right).flags);
				else if (right instanceof IntValue)
					a.key = new BooleanValue(((ByteFlags) left).flags == ((IntValue) right).value);
				else if (right instanceof ShortValue)
					a.key = new BooleanValue(((ByteFlags) left).flags == ((ShortValue) right).value);
				else if (right instanceof LongValue)
					a.key = new BooleanValue(((ByteFlags) left).flags == ((LongValue) right).value);
				else if (right instanceof FloatValue)
					a.key = new BooleanValue(((ByteFlags) left).flags == ((FloatValue) right).value);
				else
					throw new IncompatibleTypesException(left, right);
		}
		else if (left instanceof LongValue) {
				if (right instanceof LongValue)
					a.key = new BooleanValue(((LongValue) left).value == ((LongValue) right).value);
				else if (right instanceof ByteFlags)
					a.key = new BooleanValue(((LongValue) left).value == ((ByteFlags) right).flags);
				else if (right instanceof ShortValue)
					a.key = new BooleanValue(((LongValue) left).value == ((ShortValue) right).value);
				else if (right instanceof IntValue)
					a.key = new BooleanValue(((LongValue) left).value == ((IntValue) right).value);
				else if (right instanceof FloatValue)
					a.key = new BooleanValue(((LongValue) left).value == ((FloatValue) right).value);
				else
					throw new IncompatibleTypesException(left, right);
		}
		else if (left instanceof ShortValue) {
				if (right instanceof ShortValue)
					a.key = new BooleanValue(((ShortValue) left).value == ((ShortValue) right).value);
				else if (right instanceof ByteFlags)
					a.key = new BooleanValue(((ShortValue) left).value == ((ByteFlags) right).flags);
				else if (right instanceof IntValue)
					a.key = new BooleanValue(((ShortValue) left).value == ((IntValue) right).value);
				else if (right instanceof LongValue)
					a.key = new BooleanValue(((ShortValue) left).value == ((LongValue) right).value);
				else if (right instanceof FloatValue)
					a.key = new BooleanValue(((ShortValue) left).value == ((FloatValue) right).value);
				else
					throw new IncompatibleTypesException(left, right);
		}
		else if (left instanceof FloatValue) {
				// A FloatValue compared with itself follows float rules, so NaN == NaN is false.
				if (right instanceof FloatValue)
					a.key = new BooleanValue(((FloatValue) left).value == ((FloatValue) right).value);
				else if (right instanceof ByteFlags)
					a.key = new BooleanValue(((FloatValue) left).value == ((ByteFlags) right).flags);
				else if (right instanceof ShortValue)
					a.key = new BooleanValue(((FloatValue) left).value == ((ShortValue) right).value);
				else if (right instanceof IntValue)
					a.key = new BooleanValue(((FloatValue) left).value == ((IntValue) right).value);
				else if (right instanceof LongValue)
					a.key = new BooleanValue(((FloatValue) left).value == ((LongValue) right).value);
				else
					throw new IncompatibleTypesException(left, right);
		}
		else
			throw new IncompatibleTypesException(left, right);
	}
}
