package unnamed;

/**
 * Evaluates both operands, left first, and stores "left && right" as a BooleanValue in a.key; both
 * must be BooleanValue, or IncompatibleTypesException is thrown.
 */
public final class LogicalAnd extends BinaryExpr {
	public final String toString() { return left + "&&" + right; }
	
	public final void handle(Action a) {
		left.handle(a);
		// Keep the left result before right.handle overwrites a.key.
		Object left = a.key;
		// There is no short-circuit: right is evaluated even when left is false, so its effects
		// always happen.
		right.handle(a);
		Object right = a.key;
		if (left instanceof BooleanValue && right instanceof BooleanValue)
			a.key = new BooleanValue(((BooleanValue) left).value && ((BooleanValue) right).value);
		else
			throw new IncompatibleTypesException(left, right);
	}
}
