/*
 * Shows a widget that draws one string at its position in its style's font on paint actions and
 * streams only that string.
 */
package unnamed;

import java.io.IOException;

public final class TextElement extends Widget implements Streamable, EventHandler {
  private String text;

  @Override
  public final String toString() {return "CLASS{54t}" +text;}

  public final String getText() {
    return text;
  }
  /** Ширина текста. */
  public final int getWidth() {
    // Width and height come from the style's font metrics each time, so they follow any change to
    // the text.
    return ClipPainter.stringWidth(layout, this.text);
  }

  public final int getHeight() {
    return ClipPainter.fontHeight(layout);
  }

  public TextElement(final Style xcStyle) {
    super(xcStyle);
  }

  public TextElement() {
    this(Defaults.DEFAULT_STYLE);
  }

  public TextElement(final String xcLabel,final Style xcStyle) {
    this(xcStyle);
    this.text=xcLabel;
  }

  public TextElement(final String xcLabel) {
    this();
    this.text = xcLabel;
  }

  public final void handle(final Action xcMsg) {
    // The parent sees every action first; with no text set, this element adds no drawing.
    super.handle(xcMsg);
    if (this.text == null) {
      return;
    }
    if (xcMsg.subKind == Opcodes.PAINT && xcMsg.payload instanceof ClipPainter) {
      ClipPainter g = (ClipPainter) xcMsg.payload;
      g.setFont(this.layout);
      g.drawString(text,x,y);
    }
  }

  public final void read(final InputReader xcReader) throws IOException {
    // Only the text is carried; the style comes from the constructor, not the stream.
    this.text = xcReader.readString();
  }

  public final void write(final OutputWriter xcWriter) throws IOException {
    xcWriter.writeString(this.text);
  }
}
