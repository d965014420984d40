package unnamed;

import java.io.IOException;

/**
 * What is painted behind or beside a widget: an image, a framed image or a style-sheet slot.
 * Read and written behind a type byte, as Style is.
 */
public abstract class Background
  implements Streamable
{
  // most recently read backgrounds, newest first
  private static final ValueCacheEntry[] cache = new ValueCacheEntry[20];

  /**
   * Returns null for type 15 and, after logging, for an unknown type. An equal background read
   * before comes back as the shared cached object, so changing a returned one changes it for every
   * holder.
   */
  public static Background readBackground(InputReader reader) throws IOException {
    byte type;
    Background background;
    switch (type = reader.readByte()) {
      case 1:
        background = new NamedImage();
        break;

      case 2:
        background = new BorderImage();
        break;

      case 3:
        background = new TypeCode();
        break;

      case 15:
        return null;

      default:
        ErrorLog.logError("BA_Main", "Неопознанный тип фона(" + type + ")");
        return null;
    }

    background.readBody(reader);
    int hash = background.hashCode();
    for (int i = 0; i < cache.length; i++) {
      ValueCacheEntry entry;
      if ((entry = cache[i]) != null) {
        if (hash == entry.hash && background.equals(entry.value)) {
          // A hit moves its entry to the front, keeping the most recent first.
          for (int j = i; j > 0; j--) {
            cache[j] = cache[j - 1];
          }
          cache[0] = entry;
          return entry.value;
        }
      }
    }
    // A miss drops the oldest, at index 19, and puts the new one first.
    for (int k = cache.length - 1; k > 0; k--) {
      cache[k] = cache[k - 1];
    }
    cache[0] = new ValueCacheEntry(background);
    return background;
  }

  // BorderImage is tested before NamedImage, its superclass.
  public final void writeBackground(OutputWriter writer) throws IOException {
    if (this instanceof BorderImage) {
      writer.writeByte(2);
    } else if (this instanceof NamedImage) {
      writer.writeByte(1);
    } else if (this instanceof TypeCode) {
      writer.writeByte(3);
    } else {
      // Any other kind is written as 15 without a body and reads back as null.
      writer.writeByte(15);
      return;
    }
    writeBody(writer);
  }

  public abstract void readBody(InputReader reader) throws IOException;

  public abstract void writeBody(OutputWriter writer) throws IOException;

  public abstract void draw(ClipPainter painter, int x, int y);

  // Into the box x, y, w, h; a plain image is drawn at the box's corner.
  public void draw(ClipPainter painter, int x, int y, int w, int h) {
    draw(painter, x, y);
  }

  /**
   * The type byte picks the class, so streams go through readBackground and writeBackground.
   */
  public final void read(InputReader reader) {
    ErrorLog.logError(this, "Не перегруженный ввод фона.");
  }

  public final void write(OutputWriter writer) {
    ErrorLog.logError(this, "Не перегруженный вывод фона.");
  }
}
