package unnamed;

/**
 * Raised when an operator meets operand types it has no branch for.
 */
public final class IncompatibleTypesException extends RuntimeException {
    public IncompatibleTypesException(Object v1, Object v2) {
        super("Оператор не знает что делать с такими типами: Тип1=" + v1 + " Тип2=" + v2);
    }
}
