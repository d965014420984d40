package unnamed;

/**
 * Pairs a handler with the index it is delivered under in DataItem.handle.
 */
final class IndexedValue {
    int index;
    Assignable value;

    public IndexedValue(final int index, final Assignable value) {
        this.index = index;
        this.value = value;
    }
}
