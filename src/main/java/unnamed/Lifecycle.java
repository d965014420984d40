package unnamed;

/**
 * Content that a scroll pane follows: active keeps the view at the end while the content grows,
 * finished centres it vertically.
 */
public interface Lifecycle {
  /**
   * True while the content is still growing and the view should stay at its end.
   */
  boolean isActive();

  boolean isFinished();
}
