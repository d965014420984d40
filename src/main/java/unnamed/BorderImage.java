package unnamed;

import java.io.IOException;

/**
 * A frame cut from the image by four insets (left, right, top, bottom): the corners are drawn as
 * they are, the edges are tiled along the box and the middle is filled with the colour.
 */
public class BorderImage extends NamedImage {
  public int color;
  public int left;
  public int right;
  public int top;
  public int bottom;

  public BorderImage() {
  }

  public BorderImage(String name, int color, int left, int right, int top, int bottom) {
    super(name);
    this.color = color;
    this.left = left;
    this.right = right;
    this.top = top;
    this.bottom = bottom;
  }

  /**
   * The colour fills only the inner box and is drawn before the image loads, so a missing image
   * leaves the middle filled and no frame.
   */
  public void draw(ClipPainter painter, int x, int y, int w, int h) {
    painter.setColor(this.color);
    painter.fillRect(x + this.left, y + this.top, w - this.left - this.right, h - this.top - this.bottom);
    ScaledImage image = ResourceManager.INSTANCE.loadImage(this.name, true);
    if (image == null || image.image == null) {
      return;
    }
    // source and target columns and rows: the inset, the middle, the other inset
    int[] sx = {0, this.left, image.image.getWidth() - this.right};
    int[] sw = {this.left, sx[2] - this.left, this.right};
    int[] sy = {0, this.top, image.image.getHeight() - this.bottom};
    int[] sh = {this.top, sy[2] - this.top, this.bottom};
    int[] dx = {x, x + this.left, x + w - this.right};
    int[] dw = {this.left, w - this.left - this.right, this.right};
    int[] dy = {y, y + this.top, y + h - this.bottom};
    int[] dh = {this.top, h - this.top - this.bottom, this.bottom};
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++) {
        // The middle cell is skipped because the colour fill covers it.
        if (i != 1 || j != 1) {
          tile(painter, image, sx[i], sy[j], sw[i], sh[j], dx[i], dy[j], dw[i], dh[j]);
        }
      }
    }
  }

  // Repeats the source part (sx, sy, sw, sh) over the target (dx, dy, dw, dh), clipped to it.
  private static void tile(ClipPainter painter, ScaledImage image, int sx, int sy, int sw, int sh,
      int dx, int dy, int dw, int dh) {
    // A zero source size would stop the loops below from advancing. A box smaller than its insets
    // gives zero or negative sizes too.
    if (sw <= 0 || sh <= 0 || dw <= 0 || dh <= 0) {
      return;
    }
    for (int ty = dy; ty < dy + dh; ty += sh) {
      for (int tx = dx; tx < dx + dw; tx += sw) {
        painter.setBounds(tx, ty, Math.min(sw, dx + dw - tx), Math.min(sh, dy + dh - ty));
        // Offsetting by sx, sy puts the source part at tx, ty; the clip hides the rest of the
        // image.
        painter.drawImage(image, tx - sx, ty - sy);
        // This pops the clip setBounds pushed; the two must stay paired.
        painter.updateViewport();
      }
    }
  }

  public void readBody(InputReader stream) throws IOException {
    super.readBody(stream);
    this.color = stream.readInt();
    this.left = stream.readInt();
    this.right = stream.readInt();
    this.top = stream.readInt();
    this.bottom = stream.readInt();
  }

  public void writeBody(OutputWriter stream) throws IOException {
    super.writeBody(stream);
    stream.writeInt(this.color);
    stream.writeInt(this.left);
    stream.writeInt(this.right);
    stream.writeInt(this.top);
    stream.writeInt(this.bottom);
  }

  // The colour and insets count too, so the background cache keeps two frames of one image apart.
  public boolean equals(Object object) {
    if (!super.equals(object)) {
      return false;
    }
    BorderImage other = (BorderImage) object;
    return this.color == other.color && this.left == other.left && this.right == other.right
        && this.top == other.top && this.bottom == other.bottom;
  }

  public int hashCode() {
    return super.hashCode() ^ this.color ^ (this.left << 24) ^ (this.right << 16) ^ (this.top << 8) ^ this.bottom;
  }
}
