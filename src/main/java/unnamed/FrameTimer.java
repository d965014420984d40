package unnamed;

/**
 * Milliseconds since the last mark; created marked.
 */
public final class FrameTimer {
  private long markTime = System.currentTimeMillis();

  public final void mark() {
    this.markTime = System.currentTimeMillis();
  }

  public final int getTimeSinceMark() {
    return (int) (System.currentTimeMillis() - this.markTime);
  }
}
