package unnamed;

/** Told the result of a dialog (TextInputDialog passes itself). */
public interface ResultListener {
    /**
     * The result's type depends on the dialog that calls this.
     */
    void applyResult(Object result);
}
