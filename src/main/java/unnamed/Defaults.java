package unnamed;

import java.io.IOException;

/**
 * A style that names a slot of the current style sheet (ClipPainter.styleSheet), so a sheet sent by the
 * server restyles every widget that holds one.
 */
public final class Defaults extends Style {
  // slot 1, the plain text style: the default layout and font of the widgets
  public static final Defaults DEFAULT_STYLE = new Defaults(1);
  public static final Defaults LINK_STYLE = new Defaults(12);
  public static final Defaults ACTIVE_LINK_STYLE = new Defaults(13);
  // widget text styles from slots 55-71 (which slot serves which widget is unsure)
  public static final Defaults timerStyle = new Defaults(55);
  public static final Defaults textFieldStyle = new Defaults(56);
  public static final Defaults textFieldInsets = new Defaults(57);
  public static final Defaults dropDownStyle = new Defaults(58);

  public int id;

  Defaults() {
  }

  public Defaults(int id) {
    this.id = id;
  }

  public final void readBody(InputReader reader) throws IOException {
    this.id = reader.readInt();
  }

  public final void writeBody(OutputWriter writer) throws IOException {
    writer.writeInt(this.id);
  }

  public final TextStyle getLayoutStyle(AbstractSource source) {
    return source.getFrame(this.id).getLayoutStyle(source);
  }

  public final LinkText getFontStyle(AbstractSource source) {
    return source.getFrame(this.id).getFontStyle(source);
  }

  public final boolean isVisible() {
    return false;
  }

  public final void handleEvent(Action action) {
  }

  public final boolean applyFlag(boolean flag) {
    return false;
  }

  public final Style copy() {
    return new Defaults(this.id);
  }

  public final boolean equals(Object obj) {
    return obj != null && getClass() == obj.getClass() && this.id == ((Defaults) obj).id;
  }

  public final int hashCode() {
    return this.id;
  }
}
