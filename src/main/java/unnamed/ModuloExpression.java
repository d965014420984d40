package unnamed;

/**
 * Evaluates both operands and stores the remainder in action.key, with the result type chosen like
 * Divide.
 */
public final class ModuloExpression extends BinaryExpr
{
    public final String toString()
    {
        return (new StringBuffer()).append("").append(super.left).append("%").append(super.right).toString();
    }

    public final void handle(Action action)
    {
        // Left is evaluated before right, and each result is taken from action.key right after its
        // evaluation.
        super.left.handle(action);
        Object lhs = action.key;
        super.right.handle(action);
        // Both operands are evaluated before any type check, so a bad pair still runs both sides'
        // effects.
        Object rhs = action.key;
        if(lhs instanceof IntValue)
        {
            // The result takes the wider kind: byte with short gives short, short with int gives
            // int, anything with long gives long, and anything with float gives float.
            if(rhs instanceof IntValue)
            {
                // The remainder takes the sign of the dividend, so -7 % 2 gives -1; a zero divisor
                // throws ArithmeticException.
                action.key = new IntValue(((IntValue)lhs).value % ((IntValue)rhs).value);
                return;
            }
            if(rhs instanceof ByteFlags)
            {
                // Flags that are 0 make the divisor zero and throw ArithmeticException too.
                action.key = new IntValue(((IntValue)lhs).value % ((ByteFlags)rhs).flags);
                return;
            }
            if(rhs instanceof ShortValue)
            {
                action.key = new IntValue(((IntValue)lhs).value % ((ShortValue)rhs).value);
                return;
            }
            if(rhs instanceof LongValue)
            {
                // The int is widened to long before the remainder is taken.
                action.key = new LongValue(((IntValue)lhs).value % ((LongValue)rhs).value);
                return;
            }
            if(rhs instanceof FloatValue)
            {
                // Every floating branch keeps the dividend's sign, so -7.5 % 2 gives -1.5, and a
                // zero divisor gives NaN.
                action.key = new FloatValue(((IntValue)lhs).value % ((FloatValue)rhs).value);
                return;
            }
        } else
        if(lhs instanceof ByteFlags)
        {
            if(rhs instanceof ByteFlags)
            {
                // The remainder is smaller in magnitude than the divisor, so it fits back in the
                // narrower kind.
                action.key = new ByteFlags(((ByteFlags)lhs).flags % ((ByteFlags)rhs).flags);
                return;
            }
            if(rhs instanceof IntValue)
            {
                action.key = new IntValue(((ByteFlags)lhs).flags % ((IntValue)rhs).value);
                // Byte with int gives an IntValue, not ByteFlags.
                return;
            }
            if(rhs instanceof ShortValue)
            {
                // The int remainder is narrowed to a short.
                action.key = new ShortValue(((ByteFlags)lhs).flags % ((ShortValue)rhs).value);
                return;
            }
            if(rhs instanceof LongValue)
            {
                action.key = new LongValue(((ByteFlags)lhs).flags % ((LongValue)rhs).value);
                return;
            }
            if(rhs instanceof FloatValue)
            {
                action.key = new FloatValue(((ByteFlags)lhs).flags % ((FloatValue)rhs).value);
                return;
            }
        } else
        if(lhs instanceof LongValue)
        {
            // Long.MIN_VALUE % -1 gives 0, as Java defines it, so no overflow error arises.
            if(rhs instanceof LongValue)
            {
                // A long zero divisor throws ArithmeticException.
                action.key = new LongValue(((LongValue)lhs).value % ((LongValue)rhs).value);
                return;
            }
            if(rhs instanceof ByteFlags)
            {
                action.key = new LongValue(((LongValue)lhs).value % ((ByteFlags)rhs).flags);
                return;
            }
            if(rhs instanceof ShortValue)
            {
                action.key = new LongValue(((LongValue)lhs).value % ((ShortValue)rhs).value);
                return;
            }
            if(rhs instanceof IntValue)
            {
                action.key = new LongValue(((LongValue)lhs).value % ((IntValue)rhs).value);
                return;
            }
            if(rhs instanceof FloatValue)
            {
                // A float zero divisor gives NaN rather than throwing.
                action.key = new FloatValue(((LongValue)lhs).value % ((FloatValue)rhs).value);
                return;
            }
        } else
        if(lhs instanceof ShortValue)
        {
            if(rhs instanceof ShortValue)
            {
                action.key = new ShortValue(((ShortValue)lhs).value % ((ShortValue)rhs).value);
                return;
            }
            if(rhs instanceof ByteFlags)
            {
                action.key = new ShortValue(((ShortValue)lhs).value % ((ByteFlags)rhs).flags);
                return;
            }
            if(rhs instanceof IntValue)
            {
                action.key = new IntValue(((ShortValue)lhs).value % ((IntValue)rhs).value);
                return;
            }
            if(rhs instanceof LongValue)
            {
                action.key = new LongValue(((ShortValue)lhs).value % ((LongValue)rhs).value);
                return;
            }
            if(rhs instanceof FloatValue)
            {
                action.key = new FloatValue(((ShortValue)lhs).value % ((FloatValue)rhs).value);
                return;
            }
        } else
        if(lhs instanceof FloatValue)
        {
            if(rhs instanceof FloatValue)
            {
                // For example, 5.5 % 2 is 1.5. An infinite divisor returns the dividend unchanged.
                action.key = new FloatValue(((FloatValue)lhs).value % ((FloatValue)rhs).value);
                return;
            }
            if(rhs instanceof ByteFlags)
            {
                action.key = new FloatValue(((FloatValue)lhs).value % ((ByteFlags)rhs).flags);
                return;
            }
            if(rhs instanceof ShortValue)
            {
                action.key = new FloatValue(((FloatValue)lhs).value % ((ShortValue)rhs).value);
                return;
            }
            if(rhs instanceof IntValue)
            {
                action.key = new FloatValue(((FloatValue)lhs).value % ((IntValue)rhs).value);
                return;
            }
            if(rhs instanceof LongValue)
            {
                action.key = new FloatValue(((FloatValue)lhs).value % ((LongValue)rhs).value);
                return;
            }
        }
        // Any operand pair not matched above, including null, ends up here.
        throw new IncompatibleTypesException(lhs, rhs);
    }
}
