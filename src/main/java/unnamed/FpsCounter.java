/*
 * Shows a frames-per-second readout in a bordered white box on each paint action, and takes its
 * width from the sending component on size actions.
 */
package unnamed;

public final class FpsCounter extends LayoutElement implements EventHandler {
  private float smoothedFrameTime = 40;
  private float displayedFrameTime = 40;
  private FrameTimer frameTimer = new FrameTimer();
  private FrameTimer displayTimer = new FrameTimer();

  @Override
  public final String toString() {return "CLASS{52}";}

  public final void handle(final Action action) {
    if (action.subKind == Opcodes.PAINT && action.payload instanceof ClipPainter) {
      ClipPainter g = (ClipPainter) action.payload;
      final FpsCounter counter = FpsCounter.this; 
      try {
        // => Draw rectangle
        g.setColor(0xffffff);
        g.fillRect(counter.x, counter.y, counter.width, counter.height);
        g.setColor(0xaaaaaa);
        g.drawRect(counter.x, counter.y, counter.width, counter.height);

        g.setColor(0x000000);
        // Averages with weight one half: 1000 over the milliseconds since the last paint, plus one
        // so zero never divides. For example, 40 ms gives about 24.4, and averaged with the old 40
        // that makes 32.2.
        smoothedFrameTime = smoothedFrameTime * 0.5f + 1000f / (frameTimer.getTimeSinceMark() + 1) * 0.5f;
        // Раз в полсекунды обновляем значение на экране чтобы не мельтешило.
        if (displayTimer.getTimeSinceMark() > 500) {
          displayedFrameTime = smoothedFrameTime;
          displayTimer.mark();
        }
        String s1 = " " + Float.toString(displayedFrameTime);
        // => Draw string
        g.drawString(s1,counter.x + 1,counter.y,counter.width);
        // Marking after drawing makes the next interval run from paint to paint.
        frameTimer.mark();
      } catch (Exception e) {
        ErrorLog.logException(counter, e);
      }
    } else if (action.subKind == Opcodes.SIZE && action.component != null) {
      this.width = action.component.layoutWidth;
    }

  }

  public FpsCounter(final Style style) {
    super(style);
    this.width = 90;
    // One font line tall; the width stays 90 until a size action replaces it.
    this.height = ClipPainter.fontHeight(style);
  }

  public FpsCounter() {
    this(Defaults.DEFAULT_STYLE);
  }

}
