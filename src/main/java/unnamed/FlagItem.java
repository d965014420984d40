package unnamed;

/**
 * A tab in flowing text: a blank as wide as four spaces of its font.
 */
public final class FlagItem extends Widget {
    public FlagItem(Style style) {
        super(style);
    }

    public FlagItem() {
        this(Defaults.DEFAULT_STYLE);
    }

    public int getWidth() {
        return ClipPainter.stringWidth(this.layout, "    ");
    }

    public int getHeight() {
        return ClipPainter.fontHeight(this.layout);
    }
}
