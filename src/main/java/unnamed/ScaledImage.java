package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * A picture: from the jar by path, the camera snapshot, or encoded bytes sent by the server (kept,
 * so write can send them again). A picture that cannot be decoded stays null and is not drawn.
 * Shown inline in a page, it has its own size and paints itself at the origin.
 */
public final class ScaledImage implements Streamable, Labelled, TypeCodeHolder, Sized, EventHandler {
  public Image image;
  private byte[] data;

  public ScaledImage() {
  }

  public ScaledImage(String path) {
    setLabel(path);
  }

  // the camera snapshot, as encoded bytes
  public ScaledImage(byte[] data) {
    decode(data);
  }

  // path in the jar, without the leading '/'
  public final void setLabel(String path) {
    // The leading '/' is added here, so passing "/a.png" would look up "//a.png".
    InputStream stream = ResourceLoader.openStream("/" + path);
    try {
      this.image = Image.createImage(stream);
      stream.close();
    } catch (Exception e) {
      // On failure the error is logged and image keeps its previous value.
      ErrorLog.logErrorWithCause(this, e, "Image /" + path);
    }
  }

  private void decode(byte[] bytes) {
    // The bytes are kept even when decoding fails, so write still sends them.
    this.data = bytes;
    try {
      this.image = Image.createImage(bytes, 0, bytes.length);
    } catch (Exception e) {
      this.image = null;
      ErrorLog.logErrorWithCause(this, e, "Image bytes");
    }
  }

  // Not 1: a received picture is kept in the rotating store only.
  public final byte getTypeCode() {
    return 0;
  }

  public final int getWidth() {
    // A picture that was never decoded measures 0 by 0.
    return this.image == null ? 0 : this.image.getWidth();
  }

  public final int getHeight() {
    return this.image == null ? 0 : this.image.getHeight();
  }

  public final void handle(Action action) {
    // Drawn only when the payload is a ClipPainter; other PAINTs are ignored.
    if (action.subKind == Opcodes.PAINT && action.payload instanceof ClipPainter) {
      ((ClipPainter) action.payload).drawImage(this, 0, 0);
    }
  }

  public final void read(InputReader in) throws IOException {
    int length = in.readInt();
    // A length of 0 or less reads no bytes and leaves the picture empty.
    if (length > 0) {
      decode(in.readBytes(length));
    }
  }

  public final void write(OutputWriter out) throws IOException {
    // Pictures loaded from the jar or never decoded keep no bytes, so they are written as length
    // 0.
    if (this.data == null) {
      out.writeInt(0);
      return;
    }
    out.writeInt(this.data.length);
    out.writeRawBytes(this.data);
  }
}
