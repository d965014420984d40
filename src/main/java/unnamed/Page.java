package unnamed;

import java.io.IOException;

/**
 * A page (".htm" resource, or the content a SET_FORM puts into an element): flowing content with
 * its own address, the two soft-key widgets it offers, and whether it is a live log.
 */
public final class Page extends ListNode implements Lifecycle, TypeCodeHolder {
  // the kind that actions to this page carry
  public int typeCode = Opcodes.NO_TYPE;
  public Widget primaryWidget = null;
  public Widget secondaryWidget = null;
  // a growing log: the view keeps to its end
  public boolean active = false;

  public Page() {
  }

  public final boolean isActive() {
    return this.active;
  }

  // finished content is centred (the page's two high flags; unsure)
  public final boolean isFinished() {
    return hasHighFlags();
  }

  // 1 keeps the page in the permanent store
  public final byte getTypeCode() {
    // Any typeCode but 1, including NO_TYPE, maps to 0.
    return (byte) (this.typeCode == 1 ? 1 : 0);
  }

  // the server's SLOT messages fill the soft-key bar
  public void handle(Action action) {
    // ListNode handles the action first. A SLOT then also reaches the secondary widget, never the
    // primary.
    super.handle(action);
    if (action.kind == Opcodes.SLOT && this.secondaryWidget != null) {
      this.secondaryWidget.handle(action);
    }
  }

  public void read(InputReader reader) throws IOException {
    super.read(reader);
    // Field order must match write: typeCode, active, primary widget, secondary widget.
    this.typeCode = reader.readInt();
    this.active = reader.readBoolean();
    // Read after super.read, so the widgets get the layout as it stands then.
    this.primaryWidget = ValueCodec.readValue(reader, this.layout);
    this.secondaryWidget = ValueCodec.readValue(reader, this.layout);
  }

  public void write(OutputWriter writer) throws IOException {
    super.write(writer);
    writer.writeInt(this.typeCode);
    writer.writeBoolean(this.active);
    ValueCodec.writeValue(writer, this.primaryWidget);
    ValueCodec.writeValue(writer, this.secondaryWidget);
  }
}
