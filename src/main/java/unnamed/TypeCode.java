/*
 * Provides a style value naming a numbered slot in the current style sheet. Drawing looks the slot
 * up in ClipPainter.styleSheet and draws whatever view it holds, and skips an empty slot. Streams
 * carry only the int id. Equality and hashing use the id alone, so a code read from a stream
 * equals the shared constant with the same number.
 */
package unnamed;

import java.io.IOException;

public final class TypeCode extends StateValue {
  @Override
  public final String toString() {return "CLASS{32}";}

  /**
   * Shared instances for the slot numbers in use; an instance's drawing depends only on its
   * number.
   */
  public static StateValue code16 = new TypeCode(16);
  public static StateValue code17 = new TypeCode(17);
  public static StateValue code18 = new TypeCode(18);
  public static StateValue code72 = new TypeCode(72);
  public static StateValue code73 = new TypeCode(73);
  public static StateValue code74 = new TypeCode(74);
  public static StateValue code19 = new TypeCode(19);
  public static StateValue code20 = new TypeCode(20);
  public static StateValue code21 = new TypeCode(21);
  public static StateValue code22 = new TypeCode(22);
  // Slot 23: the item frame (the button frame until a style sheet replaces it).
  public static StateValue ITEM_BACKGROUND = new TypeCode(23);
  public static StateValue BACKGROUND_NORMAL = new TypeCode(24);
  public static StateValue BACKGROUND_HOVER = new TypeCode(25);
  public static StateValue BACKGROUND_PRESSED = new TypeCode(26);
  public static StateValue CHECK_MARK = new TypeCode(27);
  public static StateValue code28 = new TypeCode(28);
  public static StateValue PANEL_BACKGROUND = new TypeCode(54);
  public static StateValue code59 = new TypeCode(59);
  public static StateValue code60 = new TypeCode(60);
  public static StateValue code61 = new TypeCode(61);
  public static StateValue code69 = new TypeCode(69);
  public static StateValue code70 = new TypeCode(70);
  public static StateValue code31 = new TypeCode(31);
  public static StateValue code32 = new TypeCode(32);
  public static StateValue code33 = new TypeCode(33);
  public static StateValue code34 = new TypeCode(34);

  /**
   * Zero until the private constructor or readBody sets it.
   */
  public int id = 0;

  /**
   * Leaves id zero so that readBody can fill it.
   */
  protected TypeCode() {
  }

  private TypeCode(final int id) {
    this.id=id;
  }

  public final void readBody(final InputReader reader) {
    // Swapping a new style sheet in changes the drawing without changing this id.
    this.id = reader.readInt();
  }

  public final void writeBody(final OutputWriter writer) throws IOException {
    writer.writeInt(this.id);
  }

  // Draws what the current style sheet holds in slot id, so a sheet from the server reskins it.
  public final void draw(final ClipPainter painter, final int x, final int y) {
    final Background view = ClipPainter.styleSheet.getView(this.id);
    if (view != null) {
      view.draw(painter, x, y);
    }
  }

  /**
   * Same lookup as above, but the width and height are passed on to the view.
   */
  public final void draw(final ClipPainter painter, final int x, final int y, final int w, final int h) {
    final Background view = ClipPainter.styleSheet.getView(this.id);
    if (view != null) {
      view.draw(painter, x, y, w, h);
    }
  }

  public final boolean equals(final Object obj) {
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final TypeCode other = (TypeCode) obj;
    if (this.id != other.id) {
      return false;
    }
    return true;
  }

  /**
   * The id itself is the hash, in line with equals.
   */
  public final int hashCode() {
    return this.id;
  }

}
