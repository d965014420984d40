/*
 * Shows a running clock as zero-padded hours, minutes and seconds. The time it shows is the stored
 * elapsed value plus the milliseconds since this object was created. read loads that stored value
 * from a stream, and write saves the current total, so a reloaded clock keeps counting from where
 * it was saved.
 */
package unnamed;

import java.io.IOException;

public final class ElapsedTimeItem
  extends Widget
  implements Streamable, EventHandler
{
  private long storedElapsed;
  private long startTime = System.currentTimeMillis();


  public final String toString() {
    return "CLASS{71}";
  }


  public final int getWidth() {
    // Measures a widest-case sample of eight characters, so the width does not change as the
    // digits change.
    return ClipPainter.stringWidth(this.layout, "99:99:99");
  }


  public final int getHeight() {
    return ClipPainter.fontHeight(this.layout);
  }

  public ElapsedTimeItem(Style layout) {
    super(layout);
  }

  public ElapsedTimeItem() {
    this(Defaults.timerStyle);
  }

  public final void handle(Action action) {
    super.handle(action);
    if (action.subKind == Opcodes.PAINT && action.payload instanceof ClipPainter) {
      ClipPainter painter = (ClipPainter) action.payload;
      painter.setFont(this.layout);
      // The stored value plus the time since startTime; for example, stored 3,725,000 ms and no
      // time since gives 3725 s.
      long elapsed = this.storedElapsed - this.startTime + System.currentTimeMillis();
      long seconds = elapsed / 1000L;
      long minutes = seconds / 60L;
      long hours = minutes / 60L;
      seconds %= 60L;
      minutes %= 60L;
      // Hours wrap at a day, so 25 hours shows as 01; 3725 s gives 1 h, 2 min, 5 s and the text
      // "01:02:05".
      hours %= 24L;
      // format as HH:MM:SS
      String formatted = "";
      if (hours < 10L) {
        formatted = new StringBuffer().append(formatted).append("0").toString();
      }
      formatted = new StringBuffer().append(formatted).append(Long.toString(hours)).append(":").toString();
      if (minutes < 10L) {
        formatted = new StringBuffer().append(formatted).append("0").toString();
      }
      formatted = new StringBuffer().append(formatted).append(Long.toString(minutes)).append(":").toString();
      if (seconds < 10L) {
        formatted = new StringBuffer().append(formatted).append("0").toString();
      }
      formatted = new StringBuffer().append(formatted).append(Long.toString(seconds)).toString();
      painter.drawString(formatted, this.x, this.y);
    }
  }

  public final void read(InputReader reader) throws IOException {
    this.storedElapsed = reader.readLong();
  }

  public final void write(OutputWriter writer) throws IOException {
    // Saves the live total rather than storedElapsed, so the time counted since creation is kept.
    writer.writeLong(this.storedElapsed - this.startTime + System.currentTimeMillis());
  }
}
