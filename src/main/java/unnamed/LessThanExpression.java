/*
 * Evaluates a less-than comparison over the numeric value wrappers and writes a BooleanValue into
 * action.key. Both operands are evaluated through the same action, each storing its result in
 * action.key.
 */
package unnamed;

public final class LessThanExpression
  extends BinaryExpr
{
  public final String toString() {
    return new StringBuffer().append("").append(this.left).append("<")
      .append(this.right).toString();
  }


  public final void handle(Action action) {
    this.left.handle(action);
    // The left result must be saved before the right operand is evaluated, because that evaluation
    // overwrites action.key.
    Object s = action.key;
    this.right.handle(action);
    Object t = action.key;
    // Each of the five numeric kinds on the left is paired with the same five kinds on the right,
    // 25 cases in all. Mixed pairs use Java numeric promotion, so a float on either side compares
    // as float; for example, IntValue 3 and FloatValue 3.5 give 3.0f < 3.5f, which is true. Large
    // int or long values may lose precision when they are promoted to float.
    if (s instanceof IntValue) {
      if (t instanceof IntValue)
        action.key = new BooleanValue((((IntValue) s).value < ((IntValue) t)
            .value));
      else if (t instanceof ByteFlags)
        action.key = new BooleanValue((((IntValue) s).value < ((ByteFlags) t)
            .flags));
      else if (t instanceof ShortValue)
        action.key = new BooleanValue((((IntValue) s).value < ((ShortValue) t)
            .value));
      else if (t instanceof LongValue)
        action.key = new BooleanValue((((IntValue) s).value < ((LongValue) t)
            .value));
      else if (t instanceof FloatValue)
        action.key = new BooleanValue((((IntValue) s).value < ((FloatValue) t)
            .value));
      else {
        // A right operand that is not one of the five numeric kinds throws, whatever kind the left
        // operand is.
        throw new IncompatibleTypesException(s, t);
      }
    } else if (s instanceof ByteFlags) {
      if (t instanceof ByteFlags)
        action.key = new BooleanValue((((ByteFlags) s).flags < ((ByteFlags) t)
            .flags));
      else if (t instanceof IntValue)
        action.key = new BooleanValue((((ByteFlags) s).flags < ((IntValue) t)
            .value));
      else if (t instanceof ShortValue)
        action.key = new BooleanValue((((ByteFlags) s).flags < ((ShortValue) t)
            .value));
      else if (t instanceof LongValue)
        action.key = new BooleanValue((((ByteFlags) s).flags < ((LongValue) t)
            .value));
      else if (t instanceof FloatValue)
        action.key = new BooleanValue((((ByteFlags) s).flags < ((FloatValue) t)
            .value));
      else {
        throw new IncompatibleTypesException(s, t);
      }
    } else if (s instanceof LongValue) {
      if (t instanceof LongValue)
        action.key = new BooleanValue((((LongValue) s).value < ((LongValue) t)
            .value));
      else if (t instanceof ByteFlags)
        action.key = new BooleanValue((((LongValue) s).value < ((ByteFlags) t)
            .flags));
      else if (t instanceof ShortValue)
        action.key = new BooleanValue((((LongValue) s).value < ((ShortValue) t)
            .value));
      else if (t instanceof IntValue)
        action.key = new BooleanValue((((LongValue) s).value < ((IntValue) t)
            .value));
      else if (t instanceof FloatValue)
        action.key = new BooleanValue((((LongValue) s).value < ((FloatValue) t)
            .value));
      else {
        throw new IncompatibleTypesException(s, t);
      }
    } else if (s instanceof ShortValue) {
      if (t instanceof ShortValue)
        action.key = new BooleanValue((((ShortValue) s).value < ((ShortValue) t)
            .value));
      else if (t instanceof ByteFlags)
        action.key = new BooleanValue((((ShortValue) s).value < ((ByteFlags) t)
            .flags));
      else if (t instanceof IntValue)
        action.key = new BooleanValue((((ShortValue) s).value < ((IntValue) t)
            .value));
      else if (t instanceof LongValue)
        action.key = new BooleanValue((((ShortValue) s).value < ((LongValue) t)
            .value));
      else if (t instanceof FloatValue)
        action.key = new BooleanValue((((ShortValue) s).value < ((FloatValue) t)
            .value));
      else {
        throw new IncompatibleTypesException(s, t);
      }
    } else if (s instanceof FloatValue) {
      if (t instanceof FloatValue)
        action.key = new BooleanValue((((FloatValue) s).value < ((FloatValue) t)
            .value));
      else if (t instanceof ByteFlags)
        action.key = new BooleanValue((((FloatValue) s).value < ((ByteFlags) t)
            .flags));
      else if (t instanceof ShortValue)
        action.key = new BooleanValue((((FloatValue) s).value < ((ShortValue) t)
            .value));
      else if (t instanceof IntValue)
        action.key = new BooleanValue((((FloatValue) s).value < ((IntValue) t)
            .value));
      else if (t instanceof LongValue)
        action.key = new BooleanValue((((FloatValue) s).value < ((LongValue) t)
            .value));
      else
        throw new IncompatibleTypesException(s, t);
    } else {
      // A left operand that is not numeric, such as a BooleanValue, is rejected here.
      throw new IncompatibleTypesException(s, t);
    }
  }
}
