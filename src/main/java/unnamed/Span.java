/*
 * Plain holder pairing a ScaledImage with an offset and length given to its constructor.
 */
package unnamed;

final class Span {
    ScaledImage element;
    int length;
    int offset;

    public Span(ScaledImage element, int offset, int length) {
        this.element = element;
        this.offset = offset;
        this.length = length;
    }
}
