package unnamed;

public abstract class SelfAssignable implements Assignable {

    /**
     * Evaluating the object yields the object itself in action.key.
     */
    public final void handle(Action action) {
        action.key = this;
    }
}
