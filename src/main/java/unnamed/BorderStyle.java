package unnamed;

/**
 * Style type 2: wraps a style and lays out as it does.
 */
public final class BorderStyle extends DelegatingNode {

  BorderStyle() {
  }

  public BorderStyle(Style style) {
    this.delegate = style;
  }

  public final TextStyle getLayoutStyle(AbstractSource source) {
    return this.delegate.getLayoutStyle(source);
  }

  /**
   * The copy wraps a copy of the delegate, not the same delegate.
   */
  public final Style copy() {
    return new BorderStyle(this.delegate.copy());
  }
}
