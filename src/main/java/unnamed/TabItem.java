package unnamed;

/**
 * A tab in flowing text: a blank as wide as four spaces of its font.
 */
public final class TabItem extends Widget {
    public TabItem(Style style) {
        super(style);
    }

    public TabItem() {
        this(Defaults.DEFAULT_STYLE);
    }

    public int getWidth() {
        // Measured from the current font on each call, so a style change takes effect at once.
        return ClipPainter.stringWidth(this.layout, "    ");
    }

    public int getHeight() {
        return ClipPainter.fontHeight(this.layout);
    }
}
