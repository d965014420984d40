package unnamed;

/**
 * A background with the insets around it; WindowPanel uses left+top across and width+height down.
 */
public final class Placement {
  public Background content;
  public int left;
  public int top;
  public int width;
  public int height;

  public Placement(Background content, int left, int top, int width, int height) {
    this.content = content;
    this.left = left;
    this.top = top;
    this.width = width;
    this.height = height;
  }
}
