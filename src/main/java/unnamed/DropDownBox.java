package unnamed;

import java.io.IOException;

public final class DropDownBox
  extends LayoutElement
{
  private final ListPanel model = new ListPanel();
  private ListNode cache = null;
  private boolean selected = false;
  private int anchorX, anchorY;


  public final String toString() {
    return "CLASS{54k}";
  }

  public DropDownBox(Style layout) {
    super(layout);
    this.model.widthFixed = true;
  }

  public DropDownBox() {
    this(Defaults.dropDownStyle);
  }

  public final void handle(Action action) {
    if (action.subKind == Opcodes.BYPASS) return;
    action.translate(this.x, this.y);
    try {
      if (action.subKind == Opcodes.PRESS) {
        this.selected = true;
      } else if (action.subKind == Opcodes.CLICK) {
        // open the list below the item in the upper half of the screen, above it otherwise
        if (this.anchorY < MainCanvas.SCREEN.height / 2) {
          GameMain.scrollListTo(this.model, this.anchorX, this.anchorY + this.height);
        } else {
          GameMain.scrollListTo(this.model, this.anchorX, this.anchorY - this.model.height);
        }
      } else if (action.subKind == Opcodes.PAINT) {
        this.anchorX = action.getOriginX();
        this.anchorY = action.getOriginY();
        if (this.selected) {
          action.component.painter.setState(TypeCode.code22, this);
          this.selected = false;
        } else {
          action.component.painter.setState(TypeCode.code21, this);
        }
        Widget element;
        if (this.cache == null) {
          element = this.model.getSelectedElement();
        } else {
          element = this.cache;
        }
        if (element != null) {
          // paint the shown element at this item's origin
          int savedX = element.x, savedY = element.y;
          element.x = 0;
          element.y = 0;
          element.handle(action);
          element.x = savedX;
          element.y = savedY;
        }
        int w = this.width - 8;
        int h = (this.height >>> 1) - 3;
        int actualHeight = action.getOriginY();
        ((ClipPainter) action.payload).setColor(0);
        // arrow pointing to the side where the list opens
        if (actualHeight < MainCanvas.SCREEN.height / 2) {
          ((ClipPainter) action.payload).fillTriangle(w, h + 4, w - 4, h, w + 4, h);
        } else {
          ((ClipPainter) action.payload).fillTriangle(w, h, w - 4, h + 4, w + 4, h + 4);
        }
      } else if (action.subKind == Opcodes.LAYOUT) {
        if (action.component != null) {
          this.width = computeWidth(action);
          Runnable restore = action.setPosition(this.width, action.component.layoutHeight);
          try {
            this.model.dispatchNonEvent(action);
          } finally {
            restore.run();
          }
          if (this.cache == null) {
            // with no row selected (its list emptied) the box keeps its height, as paint draws none
            Widget element = this.model.getSelectedElement();
            if (element != null) {
              this.height = element.getHeight();
            }
          } else {
            this.cache.handle(action);
            this.height = this.cache.height;
          }
        } else {
          ErrorLog.logError(this, "xcP.cEB==null");
        }
      } else {
        this.model.dispatchNonEvent(action);
      }
    } finally {
      action.translate(-this.x, -this.y);
    }
  }

  public final void read(InputReader reader) throws IOException {
    if (reader.readBoolean()) {
      this.cache = new ListNode();
      this.cache.read(reader);
    } else {
      this.cache = null;
    }
    super.read(reader);
    this.model.read(reader);
  }

  public final void write(OutputWriter writer) throws IOException {
    if (this.cache == null) {
      writer.writeBoolean(false);
    } else {
      writer.writeBoolean(true);
      this.cache.write(writer);
    }
    super.write(writer);
    this.model.write(writer);
  }
}
