package unnamed;

/** A two-state change: start applies the first state, stop the second. */
interface Task {
    void start();

    void stop();

    /** True when the later task is for the same owner and has been merged into this one. */
    boolean matches(Task task);
}
