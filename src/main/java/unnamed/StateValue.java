package unnamed;

/**
 * A background that names a style-sheet slot (TypeCode) and draws what the current sheet holds there.
 */
public abstract class StateValue extends Background {
}
