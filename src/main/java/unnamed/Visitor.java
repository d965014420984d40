/*
 * Declares a single handle(Action) entry point, extending Assignable.
 */
package unnamed;

public interface Visitor extends Assignable {
   public void handle(Action action);
}
