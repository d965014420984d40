package unnamed;

/**
 * Compares two numeric values with >= and leaves a new BooleanValue in command.key. Mixed kinds
 * follow Java's numeric promotion: an int against a long compares as long, and any kind against a
 * FloatValue compares in floating point.
 */
public final class GreaterEqualOp extends BinaryExpr {

	// ============================================================
	// Constructors
	// ============================================================

	public GreaterEqualOp() {

	}

	// ============================================================
	// Helper Methods
	// ============================================================

	public final String toString() {

		// The leading "" makes this a string concatenation, so a null operand prints as "null".
		return "" + this.left + ">=" + this.right;

	}

	/**
	 * Evaluates left then right through the same Action, reading each result back from
	 * command.key, so the left value must be saved before the right operand overwrites it.
	 */
	public final void handle(Action command) {

		// Левый операнд
		left.handle(command);
		Object leftOp = command.key;

		// Правый операнд
		right.handle(command);
		Object rightOp = command.key;

		// Сравнение операндов
		if (leftOp instanceof IntValue) {
			// Each left kind tests all five right kinds. A new numeric kind needs a branch in
			// every group and a group of its own, or it reaches the throw.
			if (rightOp instanceof IntValue) {
				command.key = new BooleanValue(((IntValue) leftOp).value >= ((IntValue) rightOp).value);
				return;
			} else if (rightOp instanceof ByteFlags) {
				command.key = new BooleanValue(((IntValue) leftOp).value >= ((ByteFlags) rightOp).flags);
				return;
			} else if (rightOp instanceof ShortValue) {
				command.key = new BooleanValue(((IntValue) leftOp).value >= ((ShortValue) rightOp).value);
				return;
			} else if (rightOp instanceof LongValue) {
				// The int is widened to long, so no digits are lost: 5 >= 4000000000L is false.
				command.key = new BooleanValue(((IntValue) leftOp).value >= ((LongValue) rightOp).value);
				return;
			} else if (rightOp instanceof FloatValue) {
				// If the float side is NaN, every comparison with it is false, so the result is
				// false.
				command.key = new BooleanValue(((IntValue) leftOp).value >= ((FloatValue) rightOp).value);
				return;
			}
		} else if (leftOp instanceof ByteFlags) {
			if (rightOp instanceof ByteFlags) {
				// Flags compare as plain numbers, not as bit sets.
				command.key = new BooleanValue(((ByteFlags) leftOp).flags >= ((ByteFlags) rightOp).flags);
				return;
			} else if (rightOp instanceof IntValue) {
				command.key = new BooleanValue(((ByteFlags) leftOp).flags >= ((IntValue) rightOp).value);
				return;
			} else if (rightOp instanceof ShortValue) {
				command.key = new BooleanValue(((ByteFlags) leftOp).flags >= ((ShortValue) rightOp).value);
				return;
			} else if (rightOp instanceof LongValue) {
				command.key = new BooleanValue(((ByteFlags) leftOp).flags >= ((LongValue) rightOp).value);
				return;
			} else if (rightOp instanceof FloatValue) {
				command.key = new BooleanValue(((ByteFlags) leftOp).flags >= ((FloatValue) rightOp).value);
				return;
			}
		} else if (leftOp instanceof LongValue) {
			if (rightOp instanceof LongValue) {
				command.key = new BooleanValue(((LongValue) leftOp).value >= ((LongValue) rightOp).value);
				return;
			} else if (rightOp instanceof ByteFlags) {
				command.key = new BooleanValue(((LongValue) leftOp).value >= ((ByteFlags) rightOp).flags);
				return;
			} else if (rightOp instanceof ShortValue) {
				command.key = new BooleanValue(((LongValue) leftOp).value >= ((ShortValue) rightOp).value);
				return;
			} else if (rightOp instanceof IntValue) {
				command.key = new BooleanValue(((LongValue) leftOp).value >= ((IntValue) rightOp).value);
				return;
			} else if (rightOp instanceof FloatValue) {
				command.key = new BooleanValue(((LongValue) leftOp).value >= ((FloatValue) rightOp).value);
				return;
			}
		} else if (leftOp instanceof ShortValue) {
			if (rightOp instanceof ShortValue) {
				command.key = new BooleanValue(((ShortValue) leftOp).value >= ((ShortValue) rightOp).value);
				return;
			} else if (rightOp instanceof ByteFlags) {
				command.key = new BooleanValue(((ShortValue) leftOp).value >= ((ByteFlags) rightOp).flags);
				return;
			} else if (rightOp instanceof IntValue) {
				command.key = new BooleanValue(((ShortValue) leftOp).value >= ((IntValue) rightOp).value);
				return;
			} else if (rightOp instanceof LongValue) {
				command.key = new BooleanValue(((ShortValue) leftOp).value >= ((LongValue) rightOp).value);
				return;
			} else if (rightOp instanceof FloatValue) {
				command.key = new BooleanValue(((ShortValue) leftOp).value >= ((FloatValue) rightOp).value);
				return;
			}
		} else if (leftOp instanceof FloatValue) {
			if (rightOp instanceof FloatValue) {
				// Two NaN values also compare false: NaN >= NaN gives false.
				command.key = new BooleanValue(((FloatValue) leftOp).value >= ((FloatValue) rightOp).value);
				return;
			} else if (rightOp instanceof ByteFlags) {
				command.key = new BooleanValue(((FloatValue) leftOp).value >= ((ByteFlags) rightOp).flags);
				return;
			} else if (rightOp instanceof ShortValue) {
				command.key = new BooleanValue(((FloatValue) leftOp).value >= ((ShortValue) rightOp).value);
				return;
			} else if (rightOp instanceof IntValue) {
				command.key = new BooleanValue(((FloatValue) leftOp).value >= ((IntValue) rightOp).value);
				return;
			} else if (rightOp instanceof LongValue) {
				command.key = new BooleanValue(((FloatValue) leftOp).value >= ((LongValue) rightOp).value);
				return;
			}
		}

		// Reached when either operand is not one of the five numeric kinds, including null or a
		// BooleanValue result from a nested comparison.
		throw new IncompatibleTypesException(leftOp, rightOp);

	}

}
