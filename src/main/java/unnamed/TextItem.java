/*
 * A single-line text field that draws its text, or asterisks for a password, inside insets taken
 * from style. It answers value get and set actions, and it opens a TextInputDialog when it is
 * activated or clicked. The dialog's result returns through applyResult, which stores the text and
 * notifies the attachment. read and write stream the base fields and then text, maxLength and
 * flags, in the same order.
 */
package unnamed;

import java.io.IOException;
import javax.microedition.lcdui.TextField;

public final class TextItem
  extends StyledElement
  implements ResultListener
{
  private Style style = Defaults.textFieldInsets;
  private String text;
  /**
   * The state used for the next paint: masked after a press, and back to the default once painted.
   */
  private Background currentState;
  private Background defaultState;
  private Background maskedState;
  private int maxLength = 2000;
  private int flags = 0;


  public final String toString() {
    return "CLASS{68}";
  }

  public TextItem(Style style) {
    super(style);
    this.currentState = this.defaultState = TypeCode.code19;

    this.maskedState = TypeCode.code20;
  }

  public TextItem() {
    this(Defaults.textFieldStyle);
  }

  public final void handle(Action action) {
    super.handle(action);
    // The item answers actions aimed at its own elementId or at the system. Any TextValue payload
    // replaces the text, and in both cases the current text is returned in action.key.
    if ((action.kind == this.elementId || action.kind == Opcodes.SYSTEM) &&
      (action.subKind == Opcodes.GET_VALUE ||
      action.subKind == Opcodes.SET_VALUE)) {
      if (action.payload instanceof TextValue)
        this.text = ((TextValue) action.payload).text;
      action.key = new TextValue(this.text);
    }
    // Makes coordinates local to this item; the finally block undoes this even when a branch
    // throws.
    action.translate(this.x, this.y);
    try {
      if (action.subKind == Opcodes.PRESS) {
        this.currentState = this.maskedState;
      } else if (action.subKind == Opcodes.QUERY) {
        action.key = Opcodes.CONFIRMED;
      } else if (action.subKind == Opcodes.ACTIVATE || action.subKind == Opcodes.CLICK && action.payload instanceof Point) {
        new TextInputDialog(this, this.text, this.maxLength, this.flags);
      } else if (action.subKind == Opcodes.LAYOUT) {
        if (action.component != null) {
          TextStyle alignStyle = this.style.getLayoutStyle(action.component.painter.styleSheet);
          this.width = computeWidth(action);
          // The height is the font height plus the top and bottom insets of the layout style.
          this.height = ClipPainter.fontHeight(this.layout) + alignStyle.top + alignStyle.bottom;
        } else {
          ErrorLog.logError(this, "xcP.cEB==null");
        }
      } else if (action.subKind == Opcodes.PAINT && action.payload instanceof ClipPainter) {
        action.component.painter.setState(this.currentState, this);
        ClipPainter textGraphics = (ClipPainter) action.payload;
        textGraphics.setFont(this.layout);
        TextStyle alignStyle = this.style.getLayoutStyle(textGraphics.styleSheet);
        if (this.text != null) {
          // the PASSWORD constraint hides the text behind asterisks
          if ((this.flags & TextField.PASSWORD) > 0) {
            char[] tmp = new char[this.text.length()];
            for (int i = 0; i < this.text.length(); i++) {
              tmp[i] = '*';
            }
            // A four-pixel margin on each side, so the text is clipped to width minus 8.
            textGraphics.drawString(new String(tmp), 4, alignStyle.top, this.width - 8);
          } else {
            textGraphics.drawString(this.text, 4, alignStyle.top, this.width - 8);
          }
        }
        // The pressed look lasts for only one paint.
        this.currentState = this.defaultState;
      }
    } finally {
      action.translate(-this.x, -this.y);
    }
  }

  public final void applyResult(Object result) {
    // The result must be the dialog itself, because it is cast to read the entered text.
    this.text = ((TextInputDialog) result).getText();

    if (this.attachment != null) {
      this.attachment.handle(new Action(Opcodes.NOTIFY, Opcodes.VALUE_CHANGED, null));
    }
  }

  public final void read(InputReader reader) throws IOException {
    super.read(reader);
    this.text = reader.readString();
    this.maxLength = reader.readInt();
    this.flags = reader.readInt();
  }

  public final void write(OutputWriter writer) throws IOException {
    super.write(writer);
    writer.writeString(this.text);
    writer.writeInt(this.maxLength);
    writer.writeInt(this.flags);
  }
}
