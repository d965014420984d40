package unnamed;

/**
 * A live position in an ElementList (ElementList.getHandle). The list moves index on inserts and
 * removals and sets it to -1 once the item is gone or the list is cleared.
 */
public final class ListCursor {
    public int index;
    private final ElementList list;

    public ListCursor(int index, ElementList list) {
        this.index = index;
        this.list = list;
    }

    public Widget get() {
        // Check hasCurrent first: once the item is gone, index is -1.
        return this.list.get(this.index);
    }

    public Widget getNext() {
        // With index -1, the next-item methods address position 0 of the list.
        return this.list.get(this.index + 1);
    }

    public void set(Widget widget) {
        this.list.replace(widget, this.index);
    }

    public void insertAfter(Widget widget) {
        this.list.insert(widget, this.index + 1);
    }

    public void removeNext() {
        this.list.remove(this.index + 1);
    }

    public boolean hasCurrent() {
        return this.index != -1;
    }
}
