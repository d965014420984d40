/*
 * Unchecked error for an operator given an operand pair it cannot combine, showing both.
 */
package unnamed;

public final class IncompatibleTypesException extends RuntimeException {
    public IncompatibleTypesException(Object left, Object right) {
        super("Оператор не знает что делать с такими типами: Тип1=" + left + " Тип2=" + right);
    }
}
