package unnamed;

/** Told when the connection it depends on is dropped. */
public interface Resettable {
    /**
     * Implementations clear whatever depended on the dropped connection.
     */
    void reset();
}
