package unnamed;

/**
 * Pairs a handler with the index it is delivered under in DataItem.handle.
 */
final class IndexedValue {
    int index;
    MessageHandler value;

    public IndexedValue(final int id, final MessageHandler value) {
        this.index = id;
        this.value = value;
    }
}
