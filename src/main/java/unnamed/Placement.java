package unnamed;

/**
 * A background with the insets around it; WindowPanel uses left+right across and top+bottom down.
 */
public final class Placement {
  public Background content;
  public int left;
  public int right;
  public int top;
  public int bottom;

  /**
   * Argument order is left, right, top, bottom, not clockwise.
   */
  public Placement(Background content, int left, int right, int top, int bottom) {
    this.content = content;
    this.left = left;
    this.right = right;
    this.top = top;
    this.bottom = bottom;
  }
}
