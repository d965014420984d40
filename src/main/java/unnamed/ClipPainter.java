package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The one painter (GameMain.painter, the PAINT payload). It draws on the lcdui Graphics of the
 * frame and keeps its own origin and clip, in screen pixels, so layout and pointer passes, which
 * have no Graphics, see the same coordinates as paint. Widgets move the origin by translate;
 * setBounds narrows the clip and updateViewport takes the previous clip back.
 */
public final class ClipPainter {
  // The style sheet that Defaults styles and TypeCode backgrounds name slots of; a sheet the server
  // sends replaces it (StyleSheet.read).
  public static AbstractSource styleSheet = new StyleSheet();

  /**
   * Null when a frame begins without Graphics. Origin and clip still work then, but setColor,
   * setFont and the draw calls need a real one.
   */
  private Graphics g;
  private int originX;
  private int originY;
  private int clipX;
  private int clipY;
  private int clipWidth;
  private int clipHeight;
  // saved clips, four ints each
  private int[] clips = new int[64];
  /**
   * Counts ints, not clips, so it is always a multiple of 4. Sixteen nested clips fit before the
   * array doubles.
   */
  private int depth = 0;
  private int color = 0;
  private Font font;
  // the text style of setFont, until setColor overrides its colours
  private TextStyle text = null;

  /**
   * Starts a frame on g: origin 0,0 and the whole canvas width x height as the clip.
   */
  public final void begin(Graphics g, int width, int height) {
    this.g = g;
    this.originX = 0;
    this.originY = 0;
    this.depth = 0;
    this.clipX = 0;
    this.clipY = 0;
    this.clipWidth = width;
    this.clipHeight = height;
    this.text = null;
    this.font = Font.getDefaultFont();
    if (g != null) {
      // Undoes any translation left on the Graphics, since this class adds its own origin to every
      // call.
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      g.setClip(0, 0, width, height);
      g.setFont(this.font);
    }
  }

  // ---- origin and clip

  public final int getOriginX() {
    return this.originX;
  }

  public final int getOriginY() {
    return this.originY;
  }

  // Moves the origin by dx, dy; widgets call it with x, y and then -x, -y.
  public final void translate(int dx, int dy) {
    this.originX += dx;
    this.originY += dy;
  }

  // Saves the clip and narrows it to the rectangle x, y, w, h from the origin.
  public final void setBounds(int x, int y, int w, int h) {
    if (this.depth + 4 > this.clips.length) {
      int[] grown = new int[this.clips.length * 2];
      System.arraycopy(this.clips, 0, grown, 0, this.clips.length);
      this.clips = grown;
    }
    this.clips[this.depth++] = this.clipX;
    this.clips[this.depth++] = this.clipY;
    this.clips[this.depth++] = this.clipWidth;
    this.clips[this.depth++] = this.clipHeight;
    // The new clip is the old one intersected with the rectangle, in screen pixels. E.g. clip 0,
    // 0, 240, 320 with origin 10, 20 and setBounds(0, 0, 300, 50) gives clip 10, 20, 230, 50.
    int left = Math.max(this.clipX, this.originX + x);
    int top = Math.max(this.clipY, this.originY + y);
    int right = Math.min(this.clipX + this.clipWidth, this.originX + x + w);
    int bottom = Math.min(this.clipY + this.clipHeight, this.originY + y + h);
    this.clipX = left;
    this.clipY = top;
    // A rectangle outside the clip gives zero size, not a negative one.
    this.clipWidth = Math.max(0, right - left);
    this.clipHeight = Math.max(0, bottom - top);
    applyClip();
  }

  // Takes back the clip saved by the last setBounds.
  public final void updateViewport() {
    // An updateViewport with no saved clip leaves the clip as it is.
    if (this.depth < 4) {
      return;
    }
    this.clipHeight = this.clips[--this.depth];
    this.clipWidth = this.clips[--this.depth];
    this.clipY = this.clips[--this.depth];
    this.clipX = this.clips[--this.depth];
    applyClip();
  }

  private void applyClip() {
    if (this.g != null) {
      this.g.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
    }
  }

  public final int getClipX() {
    // Relative to the origin, like the coordinates widgets pass.
    return this.clipX - this.originX;
  }

  public final int getClipY() {
    return this.clipY - this.originY;
  }

  public final int getClipWidth() {
    return this.clipWidth;
  }

  public final int getClipHeight() {
    return this.clipHeight;
  }

  // The visible vertical range from the origin: clipTop() to clipTop() + clipHeight().
  public final int clipTop() {
    return getClipY();
  }

  public final int clipHeight() {
    return this.clipHeight;
  }

  // ---- shapes

  public final void setColor(int color) {
    this.color = color;
    // Drops the setFont style, so later strings get no background or strikeout.
    this.text = null;
    this.g.setColor(color);
  }

  public final void fillRect(int x, int y, int w, int h) {
    this.g.fillRect(this.originX + x, this.originY + y, w, h);
  }

  public final void drawRect(int x, int y, int w, int h) {
    this.g.drawRect(this.originX + x, this.originY + y, w, h);
  }

  public final void drawLine(int x1, int y1, int x2, int y2) {
    this.g.drawLine(this.originX + x1, this.originY + y1, this.originX + x2, this.originY + y2);
  }

  public final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
    this.g.fillTriangle(this.originX + x1, this.originY + y1, this.originX + x2, this.originY + y2,
        this.originX + x3, this.originY + y3);
  }

  // ---- text

  private static TextStyle textStyleOf(Style style) {
    // A null style falls back to the default style.
    return (style != null ? style : Defaults.DEFAULT_STYLE).getLayoutStyle(styleSheet);
  }

  // Size 0 small, 1 medium, 2 large; bold, italic and underline become the font's style.
  private static Font fontOf(TextStyle style) {
    int face = (style.bold != 0 ? Font.STYLE_BOLD : 0) | (style.italic != 0 ? Font.STYLE_ITALIC : 0)
        | (style.underline != 0 ? Font.STYLE_UNDERLINED : 0);
    // Any size other than 0 and 2 gives medium.
    int size = style.size == 0 ? Font.SIZE_SMALL : style.size == 2 ? Font.SIZE_LARGE : Font.SIZE_MEDIUM;
    return Font.getFont(Font.FACE_SYSTEM, face, size);
  }

  public static int fontHeight(Style style) {
    return fontOf(textStyleOf(style)).getHeight();
  }

  public static int stringWidth(Style style, String s) {
    return fontOf(textStyleOf(style)).stringWidth(s);
  }

  // The text style's align: 0 left, 1 right, 2 centre, 3 justify.
  public final int alignmentOf(Style style) {
    return style == null ? 0 : style.getLayoutStyle(styleSheet).align;
  }

  // The link a style belongs to, or null.
  public final LinkText find(Style style) {
    return style == null ? null : style.getFontStyle(styleSheet);
  }

  // Takes the style's font and text colour for the strings that follow.
  public final void setFont(Style style) {
    TextStyle textStyle = textStyleOf(style);
    this.font = fontOf(textStyle);
    this.g.setFont(this.font);
    // setColor clears the text style, so it is set again after.
    setColor(textStyle.colorText);
    this.text = textStyle;
  }

  // Draws s with its top left at x, y; the style of setFont adds its background (1 is none) and strikeout.
  public final void drawString(String s, int x, int y) {
    x += this.originX;
    y += this.originY;
    if (this.text != null && this.text.colorBackground != 1) {
      this.g.setColor(this.text.colorBackground);
      this.g.fillRect(x, y, this.font.stringWidth(s), this.font.getHeight());
      // Puts the text colour back after filling the background.
      this.g.setColor(this.color);
    }
    this.g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    if (this.text != null && this.text.strikeout != 0) {
      int middle = y + this.font.getHeight() / 2;
      this.g.drawLine(x, middle, x + this.font.stringWidth(s) - 1, middle);
    }
  }

  // Draws s aligned in the width from x by the setFont style's align, clipped to that width.
  public final void drawString(String s, int x, int y, int width) {
    int left = x;
    // Justify (3) and any other value draw as left.
    int align = this.text == null ? 0 : this.text.align;
    if (align == 1) {
      left = x + width - this.font.stringWidth(s);
    } else if (align == 2) {
      // E.g. width 100 and text 40 wide starts 30 in. Text wider than the width starts left of x
      // and is cut by the clip.
      left = x + (width - this.font.stringWidth(s)) / 2;
    }
    setBounds(x, y, width, this.font.getHeight());
    // The try keeps the clip pushed above popped even if drawing throws.
    try {
      drawString(s, left, y);
    } finally {
      updateViewport();
    }
  }

  // ---- images; a picture that did not load is skipped

  public final void drawImage(ScaledImage image, int x, int y) {
    drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
  }

  // x, y is the middle of the picture's bottom edge (a map object standing on its cell).
  public final void drawImageAnchored(ScaledImage image, int x, int y) {
    drawImage(image, x, y, Graphics.BOTTOM | Graphics.HCENTER);
  }

  public final void drawImageCentered(ScaledImage image, int x, int y) {
    drawImage(image, x, y, Graphics.VCENTER | Graphics.HCENTER);
  }

  private void drawImage(ScaledImage image, int x, int y, int anchor) {
    if (image != null && image.image != null) {
      // The origin is added here; the anchor chooses which point of the picture lands there.
      this.g.drawImage(image.image, this.originX + x, this.originY + y, anchor);
    }
  }

  // ---- backgrounds into a box

  // Into the box of a PositionedNode: offsetX, offsetY, then x, y as the width and height.
  public final void add(Background background, PositionedNode box) {
    drawBackground(background, box.offsetX, box.offsetY, box.x, box.y);
  }

  // Behind a widget that has moved the origin to its own corner.
  public final void setState(Background background, Widget widget) {
    drawBackground(background, 0, 0, widget.getWidth(), widget.getHeight());
  }

  // Over a child widget, in its parent's coordinates.
  public final void drawAt(Background background, Widget widget) {
    drawBackground(background, widget.x, widget.y, widget.getWidth(), widget.getHeight());
  }

  // A TypeCode draws what the current sheet holds in its slot, so a new sheet reskins the widget.
  private void drawBackground(Background background, int x, int y, int w, int h) {
    if (background != null) {
      background.draw(this, x, y, w, h);
    }
  }
}
