package unnamed;

/**
 * A newline in flowing text: ListNode starts a new line at it. It has no width and one font line
 * of height, so an empty line between two newlines keeps its height.
 */
public final class GapItem extends Widget {
    public GapItem(Style style) {
        super(style);
    }

    public GapItem() {
        this(Defaults.DEFAULT_STYLE);
    }

    public int getHeight() {
        return ClipPainter.fontHeight(this.layout);
    }
}
