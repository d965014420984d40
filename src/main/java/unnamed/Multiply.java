package unnamed;

/**
 * Evaluates both operands and stores the product in action.key; the result type depends on the
 * pair of operand types.
 */
public final class Multiply extends BinaryExpr
{
    public final String toString()
    {
        return (new StringBuffer()).append("").append(super.left).append("*").append(super.right).toString();
    }

    /**
     * Left is evaluated before right, and each result is read from action.key before the next
     * evaluation overwrites it.
     */
    public final void handle(Action action)
    {
        super.left.handle(action);
        // Captured now because evaluating the right operand replaces action.key.
        Object lhs = action.key;
        super.right.handle(action);
        Object rhs = action.key;
        if(lhs instanceof IntValue)
        {
            if(rhs instanceof IntValue)
            {
                // Int multiplication wraps silently on overflow, e.g. 65536 * 65536 gives 0.
                action.key = new IntValue(((IntValue)lhs).value * ((IntValue)rhs).value);
                return;
            }
            if(rhs instanceof ByteFlags)
            {
                action.key = new IntValue(((IntValue)lhs).value * ((ByteFlags)rhs).flags);
                return;
            }
            if(rhs instanceof ShortValue)
            {
                action.key = new IntValue(((IntValue)lhs).value * ((ShortValue)rhs).value);
                return;
            }
            if(rhs instanceof LongValue)
            {
                // The int operand is widened to long before multiplying, so this product does not
                // wrap at the int range.
                action.key = new LongValue(((IntValue)lhs).value * ((LongValue)rhs).value);
                return;
            }
            if(rhs instanceof FloatValue)
            {
                action.key = new FloatValue(((IntValue)lhs).value * ((FloatValue)rhs).value);
                return;
            }
        } else
        if(lhs instanceof ByteFlags)
        {
            if(rhs instanceof ByteFlags)
            {
                // Both bytes are promoted to int, multiplied, then narrowed back to a byte, e.g.
                // 16 * 16 = 256 is stored as 0.
                action.key = new ByteFlags(((ByteFlags)lhs).flags * ((ByteFlags)rhs).flags);
                return;
            }
            if(rhs instanceof IntValue)
            {
                action.key = new IntValue(((ByteFlags)lhs).flags * ((IntValue)rhs).value);
                return;
            }
            if(rhs instanceof ShortValue)
            {
                // The int product is narrowed to a short, so 300 * 300 = 90000 is stored as 24464.
                action.key = new ShortValue(((ByteFlags)lhs).flags * ((ShortValue)rhs).value);
                return;
            }
            if(rhs instanceof LongValue)
            {
                action.key = new LongValue(((ByteFlags)lhs).flags * ((LongValue)rhs).value);
                return;
            }
            if(rhs instanceof FloatValue)
            {
                action.key = new FloatValue(((ByteFlags)lhs).flags * ((FloatValue)rhs).value);
                return;
            }
        } else
        if(lhs instanceof LongValue)
        {
            if(rhs instanceof LongValue)
            {
                action.key = new LongValue(((LongValue)lhs).value * ((LongValue)rhs).value);
                return;
            }
            if(rhs instanceof ByteFlags)
            {
                action.key = new LongValue(((LongValue)lhs).value * ((ByteFlags)rhs).flags);
                return;
            }
            if(rhs instanceof ShortValue)
            {
                action.key = new LongValue(((LongValue)lhs).value * ((ShortValue)rhs).value);
                return;
            }
            if(rhs instanceof IntValue)
            {
                action.key = new LongValue(((LongValue)lhs).value * ((IntValue)rhs).value);
                return;
            }
            if(rhs instanceof FloatValue)
            {
                // A long converted to float can lose precision above 2^24.
                action.key = new FloatValue(((LongValue)lhs).value * ((FloatValue)rhs).value);
                return;
            }
        } else
        if(lhs instanceof ShortValue)
        {
            if(rhs instanceof ShortValue)
            {
                // The short product is narrowed to 16 bits, e.g. 200 * 200 = 40000 is stored as
                // -25536.
                action.key = new ShortValue(((ShortValue)lhs).value * ((ShortValue)rhs).value);
                return;
            }
            if(rhs instanceof ByteFlags)
            {
                action.key = new ShortValue(((ShortValue)lhs).value * ((ByteFlags)rhs).flags);
                return;
            }
            if(rhs instanceof IntValue)
            {
                action.key = new IntValue(((ShortValue)lhs).value * ((IntValue)rhs).value);
                return;
            }
            if(rhs instanceof LongValue)
            {
                action.key = new LongValue(((ShortValue)lhs).value * ((LongValue)rhs).value);
                return;
            }
            if(rhs instanceof FloatValue)
            {
                action.key = new FloatValue(((ShortValue)lhs).value * ((FloatValue)rhs).value);
                return;
            }
        } else
        if(lhs instanceof FloatValue)
        {
            if(rhs instanceof FloatValue)
            {
                action.key = new FloatValue(((FloatValue)lhs).value * ((FloatValue)rhs).value);
                return;
            }
            if(rhs instanceof ByteFlags)
            {
                action.key = new FloatValue(((FloatValue)lhs).value * ((ByteFlags)rhs).flags);
                return;
            }
            if(rhs instanceof ShortValue)
            {
                action.key = new FloatValue(((FloatValue)lhs).value * ((ShortValue)rhs).value);
                return;
            }
            if(rhs instanceof IntValue)
            {
                action.key = new FloatValue(((FloatValue)lhs).value * ((IntValue)rhs).value);
                return;
            }
            if(rhs instanceof LongValue)
            {
                action.key = new FloatValue(((FloatValue)lhs).value * ((LongValue)rhs).value);
                return;
            }
        }
        // Any operand pair not matched above, including a null key, ends up here.
        throw new IncompatibleTypesException(lhs, rhs);
    }
}
