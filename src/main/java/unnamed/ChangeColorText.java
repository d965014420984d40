package unnamed;

import java.io.IOException;

/**
 * Wraps a style and replaces only the text color in its layout style.
 */
public final class ChangeColorText extends DelegatingNode {

    private int color;

    protected ChangeColorText() {
    }

    public ChangeColorText(int newColor, Style content) {
        this.delegate = content;
        this.color = newColor;
    }

    public final void readBody(InputReader in) throws IOException {
        super.readBody(in);
        this.color = in.readInt();
    }

    public final void writeBody(OutputWriter out) throws IOException {
        super.writeBody(out);
        out.writeInt(color);
    }

    public final TextStyle getLayoutStyle(AbstractSource attachment) {
        // Copies the delegate's layout style, so the delegate's own style is not changed.
        TextStyle style = new TextStyle(delegate.getLayoutStyle(attachment));
        style.colorText = color;

        return style;
    }

    /**
     * Matches on color and then on the inherited comparison; the class check keeps the cast safe.
     */
    public final boolean equals(Object o) {

        if (o == null)
            return false;
        if (getClass() != o.getClass())
            return false;

        final ChangeColorText that = (ChangeColorText) o;
        if (this.color != that.color)
            return false;
        if (!super.equals(o))
            return false;

        return true;
    }

    public final int hashCode() {
        // Throws when delegate is null, unlike equals.
        return this.color ^ this.delegate.hashCode();
    }

    public final String toString() {
        return "F_ChangeColorText[iColor=" + this.color + " super=" + super.toString() + "]";
    }

    public final Style copy() {
        return new ChangeColorText(color, delegate.copy());
    }
}
