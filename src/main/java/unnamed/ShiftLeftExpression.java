/*
 * Evaluates a left shift over the numeric value wrappers and writes the result into action.key. It
 * evaluates the left operand and then the right, taking each result from action.key. The wrapper
 * type of the result depends on the pair of operand kinds.
 */
package unnamed;

public final class ShiftLeftExpression
  extends BinaryExpr
{
  public final String toString() {
    return new StringBuffer().append("").append(this.left).append("<<")
      .append(this.right).toString();
  }


  public final void handle(Action action) {
    this.left.handle(action);
    // Saved before the right operand is evaluated, because that evaluation replaces action.key.
    Object s = action.key;
    this.right.handle(action);
    Object t = action.key;
    // Four left kinds are handled, each with five right kinds. A FloatValue left operand has no
    // branch and reaches the final throw. A long or float shift distance is cast to int, so a
    // float distance of 2.9 shifts by 2. For example, IntValue 3 shifted by IntValue 2 gives
    // IntValue 12.
    if (s instanceof IntValue) {
      if (t instanceof IntValue)
        action.key = new IntValue((((IntValue) s).value << ((IntValue) t).value));
      else if (t instanceof ByteFlags)
        action.key = new IntValue((((IntValue) s).value << ((ByteFlags) t).flags));
      else if (t instanceof ShortValue)
        action.key = new IntValue((((IntValue) s).value << ((ShortValue) t).value));
      else if (t instanceof LongValue)
        action.key = new LongValue((((IntValue) s).value << (int) ((LongValue) t).value));
      else if (t instanceof FloatValue)
        action.key = new FloatValue((((IntValue) s).value << (int) ((FloatValue) t).value));
      else {
        throw new IncompatibleTypesException(s, t);
      }
    } else if (s instanceof ByteFlags) {
      // For a ByteFlags left operand, the result type follows the right operand: ByteFlags with
      // ByteFlags, and otherwise Int, Short, Long or Float; for example, ByteFlags 1 shifted by
      // ShortValue 4 gives ShortValue 16.
      if (t instanceof ByteFlags)
        action.key = new ByteFlags((((ByteFlags) s).flags << ((ByteFlags) t).flags));
      else if (t instanceof IntValue)
        action.key = new IntValue((((ByteFlags) s).flags << ((IntValue) t).value));
      else if (t instanceof ShortValue)
        action.key = new ShortValue((((ByteFlags) s).flags << ((ShortValue) t).value));
      else if (t instanceof LongValue)
        action.key = new LongValue((((ByteFlags) s).flags << (int) ((LongValue) t).value));
      else if (t instanceof FloatValue)
        action.key = new FloatValue((((ByteFlags) s).flags << (int) ((FloatValue) t).value));
      else {
        throw new IncompatibleTypesException(s, t);
      }
    } else if (s instanceof LongValue) {
      if (t instanceof LongValue)
        action.key = new LongValue((((LongValue) s).value << (int) ((LongValue) t).value));
      else if (t instanceof ByteFlags)
        action.key = new LongValue((((LongValue) s).value << ((ByteFlags) t).flags));
      else if (t instanceof ShortValue)
        action.key = new LongValue((((LongValue) s).value << ((ShortValue) t).value));
      else if (t instanceof IntValue)
        action.key = new LongValue((((LongValue) s).value << ((IntValue) t).value));
      else if (t instanceof FloatValue)
        action.key = new FloatValue((((LongValue) s).value << (int) ((FloatValue) t).value));
      else {
        throw new IncompatibleTypesException(s, t);
      }
    } else if (s instanceof ShortValue) {
      if (t instanceof ShortValue)
        action.key = new ShortValue((((ShortValue) s).value << ((ShortValue) t).value));
      else if (t instanceof ByteFlags)
        action.key = new ShortValue((((ShortValue) s).value << ((ByteFlags) t).flags));
      else if (t instanceof IntValue)
        action.key = new IntValue((((ShortValue) s).value << ((IntValue) t).value));
      else if (t instanceof LongValue)
        action.key = new LongValue((((ShortValue) s).value << (int) ((LongValue) t).value));
      else if (t instanceof FloatValue)
        action.key = new FloatValue((((ShortValue) s).value << (int) ((FloatValue) t).value));
      else {
        throw new IncompatibleTypesException(s, t);
      }
    } else {
      // A left operand that is not one of the four shiftable kinds throws.
      throw new IncompatibleTypesException(s, t);
    }
  }
}
