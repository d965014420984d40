/*
 * Evaluates an assignment expression. The left operand and then the right operand are each handled
 * with the same Action, and each leaves its result in action.key. The left result is a typed value
 * cell. It is overwritten in place with the right value converted to the left's type, and
 * action.key then receives a fresh copy of that value as the expression's result. The handled
 * types are IntValue, ByteFlags, ShortValue, LongValue and FloatValue, and any other pairing
 * throws.
 */
package unnamed;

public final class Assignment extends BinaryExpr {
   /**
    * Renders as left=right using each operand's own toString, with no spaces or parentheses.
    */
   public final String toString() {
      return "" + this.left + '=' + this.right;
   }

   public final void handle(Action action) {
      // The left side is handled first, and its result must be captured before the right side
      // runs, because handling the right operand overwrites action.key.
      this.left.handle(action);
      
      Object lhs = action.key;
      
      this.right.handle(action);
      
      Object rhs = action.key;
      
      // The outer branch picks the target type from the left value, and the inner branches convert
      // the right value to it. Narrowing uses plain Java casts, which keep only the low bits for
      // integer types and truncate toward zero from FloatValue, so no range error is ever raised.
      if (lhs instanceof IntValue) {
         if (rhs instanceof IntValue) {
            ((IntValue)lhs).value = ((IntValue)rhs).value;
            
            // A new IntValue is stored rather than lhs itself, so later changes to the assigned
            // cell do not alter the value this expression produced.
            action.key = new IntValue(((IntValue)lhs).value);
            
            return;
         }

         // ByteFlags widens with sign extension, so a flags byte of -1 assigns -1, not 255.
         if (rhs instanceof ByteFlags) {
            ((IntValue)lhs).value = ((ByteFlags)rhs).flags;
            
            action.key = new IntValue(((IntValue)lhs).value);
            
            return;
         }

         if (rhs instanceof ShortValue) {
            ((IntValue)lhs).value = ((ShortValue)rhs).value;
            
            action.key = new IntValue(((IntValue)lhs).value);
            
            return;
         }

         // Casting long to int keeps the low 32 bits, so 4294967297L assigns 1.
         if (rhs instanceof LongValue) {
            ((IntValue)lhs).value = (int)((LongValue)rhs).value;
            
            action.key = new IntValue(((IntValue)lhs).value);
            
            return;
         }

         // The cast truncates toward zero: 3.9 assigns 3 and -3.9 assigns -3.
         if (rhs instanceof FloatValue) {
            ((IntValue)lhs).value = (int)((FloatValue)rhs).value;
            
            action.key = new IntValue(((IntValue)lhs).value);
            
            return;
         }
      } else if (lhs instanceof ByteFlags) {
         if (rhs instanceof ByteFlags) {
            ((ByteFlags)lhs).flags = ((ByteFlags)rhs).flags;
            
            action.key = new ByteFlags(((ByteFlags)lhs).flags);
            
            return;
         }

         // Casting to byte keeps the low 8 bits, so an int of 300 stores 44 and 200 stores -56.
         if (rhs instanceof IntValue) {
            ((ByteFlags)lhs).flags = (byte)((IntValue)rhs).value;
            
            action.key = new ByteFlags(((ByteFlags)lhs).flags);
            
            return;
         }

         if (rhs instanceof ShortValue) {
            ((ByteFlags)lhs).flags = (byte)((ShortValue)rhs).value;
            
            action.key = new ByteFlags(((ByteFlags)lhs).flags);
            
            return;
         }

         if (rhs instanceof LongValue) {
            ((ByteFlags)lhs).flags = (byte)((LongValue)rhs).value;
            
            action.key = new ByteFlags(((ByteFlags)lhs).flags);
            
            return;
         }

         if (rhs instanceof FloatValue) {
            ((ByteFlags)lhs).flags = (byte)((FloatValue)rhs).value;
            
            action.key = new ByteFlags(((ByteFlags)lhs).flags);
            
            return;
         }
      } else if (lhs instanceof LongValue) {
         if (rhs instanceof LongValue) {
            ((LongValue)lhs).value = ((LongValue)rhs).value;
            
            action.key = new LongValue(((LongValue)lhs).value);
            
            return;
         }

         if (rhs instanceof ByteFlags) {
            ((LongValue)lhs).value = ((ByteFlags)rhs).flags;
            
            action.key = new LongValue(((LongValue)lhs).value);
            
            return;
         }

         if (rhs instanceof ShortValue) {
            ((LongValue)lhs).value = ((ShortValue)rhs).value;
            
            action.key = new LongValue(((LongValue)lhs).value);

            return;
         }
         
         if (rhs instanceof IntValue) {
            ((LongValue)lhs).value = ((IntValue)rhs).value;
            
            action.key = new LongValue(((LongValue)lhs).value);
            
            return;
         }

         if (rhs instanceof FloatValue) {
            ((LongValue)lhs).value = (long)((FloatValue)rhs).value;
            
            action.key = new LongValue(((LongValue)lhs).value);
            
            return;
         }
      } else if (lhs instanceof ShortValue) {
         if (rhs instanceof ShortValue) {
            ((ShortValue)lhs).value = ((ShortValue)rhs).value;
            
            action.key = new ShortValue(((ShortValue)lhs).value);
            
            return;
         }

         if (rhs instanceof ByteFlags) {
            ((ShortValue)lhs).value = ((ByteFlags)rhs).flags;
            
            action.key = new ShortValue(((ShortValue)lhs).value);
            
            return;
         }

         // Casting to short keeps the low 16 bits, so 70000 stores 4464.
         if (rhs instanceof IntValue) {
            ((ShortValue)lhs).value = (short)((IntValue)rhs).value;
            
            action.key = new ShortValue(((ShortValue)lhs).value);
            
            return;
         }

         if (rhs instanceof LongValue) {
            ((ShortValue)lhs).value = (short)((LongValue)rhs).value;
            
            action.key = new ShortValue(((ShortValue)lhs).value);
            
            return;
         }

         if (rhs instanceof FloatValue) {
            ((ShortValue)lhs).value = (short)((FloatValue)rhs).value;
            
            action.key = new ShortValue(((ShortValue)lhs).value);
            
            return;
         }
      } else if (lhs instanceof FloatValue) {
         if (rhs instanceof FloatValue) {
            ((FloatValue)lhs).value = ((FloatValue)rhs).value;
            
            action.key = new FloatValue(((FloatValue)lhs).value);

            return;
         }
         
         if (rhs instanceof ByteFlags) {
            ((FloatValue)lhs).value = ((ByteFlags)rhs).flags;
            
            action.key = new FloatValue(((FloatValue)lhs).value);

            return;
         }
         
         if (rhs instanceof ShortValue) {
            ((FloatValue)lhs).value = ((ShortValue)rhs).value;
            
            action.key = new FloatValue(((FloatValue)lhs).value);

            return;
         }

         if (rhs instanceof LongValue) {
            ((FloatValue)lhs).value = ((LongValue)rhs).value;
            
            action.key = new FloatValue(((FloatValue)lhs).value);

            return;
         }
         
         if (rhs instanceof IntValue) {
            ((FloatValue)lhs).value = ((IntValue)rhs).value;
            
            action.key = new FloatValue(((FloatValue)lhs).value);

            return;
         }
       }
       
       // Reached when the left value is none of the five handled types, when the right value is
       // not convertible to it, or when either is null, since instanceof is false for null.
       throw new IncompatibleTypesException(lhs, rhs);
   }
}
