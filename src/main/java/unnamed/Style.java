/*
 * Base for the display styles. readStyle reads a one-byte kind, builds the matching subclass and
 * lets it read its own body. It then interns the result through a 20-entry cache kept in
 * most-recently-used order. writeStyle writes the same kind codes followed by the body. The plain
 * Streamable read and write only log an error, so streams must go through readStyle and
 * writeStyle.
 */
package unnamed;

import java.io.IOException;

public abstract class Style
  implements Streamable
{
  // most recently read styles, newest first
  private static final StyleCacheEntry[] cache = new StyleCacheEntry[20];

  public static Style readStyle(InputReader reader) throws IOException {
    byte type;
    Style style;
    switch (type = reader.readByte()) {
      case 1:
        style = new Defaults();
        break;

      case 5:
        style = new AlignChange();
        break;

      case 3:
        style = new LinkText();
        break;

      case 7:
        style = new LinkScript();
        break;

      case 4:
        style = new TextStyle();
        break;

      case 6:
        style = new ChangeColorText();
        break;

      case 2:
        style = new BorderStyle();
        break;

      case 15:
        // Kind 15 stands for no style, as writeStyle emits for an unknown subclass.
        return null;


      default:
        ErrorLog.logError("ST_Main", new StringBuffer()
            .append("Неопознанный номер ошибки(").append(type)
              .append(")").toString());
        return null;
    }

    style.readBody(reader);
    // The hash is compared first, and equals only on a hash match.
    int hash = style.hashCode();
    for (int i = 0; i < cache.length; i++) {
      StyleCacheEntry entry;
      if ((entry = cache[i]) != null) {
        if (hash == entry.hash && style.equals(entry.style)) {
          // A hit moves up to the front, and the entries before it shift down one; a hit at index
          // 3 moves entries 0 to 2 into 1 to 3. The cached instance is returned and the newly read
          // one is dropped, so callers may get a style that was already returned to someone else.
          for (int j = i; j > 0; j--) {
            cache[j] = cache[j - 1];
          }
          cache[0] = entry;
          return entry.style;
        }
      }
    }
    // On a miss, every entry shifts down, the one at index 19 is dropped, and the new style goes
    // in front.
    for (int k = cache.length - 1; k > 0; k--) {
      cache[k] = cache[k - 1];
    }
    cache[0] = new StyleCacheEntry(style);
    return style;
  }


  public final void writeStyle(OutputWriter writer) throws IOException {
    // Each check comes before checks for any type it could also match; LinkScript is tested before
    // LinkText so that a LinkScript gets code 7.
    if (this instanceof Defaults) {
      writer.writeByte(1);
    } else if (this instanceof BorderStyle) {
      writer.writeByte(2);
    } else if (this instanceof LinkScript) {
      // a script link also carries its script table
      writer.writeByte(7);
    } else if (this instanceof LinkText) {
      writer.writeByte(3);
    } else if (this instanceof TextStyle) {
      writer.writeByte(4);
    } else if (this instanceof AlignChange) {
      writer.writeByte(5);
    } else if (this instanceof ChangeColorText) {
      writer.writeByte(6);
    } else {
      // No body follows, and readStyle reads this code back as null.
      writer.writeByte(15);
      return;
    }
    writeBody(writer);
  }

  public abstract void readBody(InputReader reader) throws IOException;

  public abstract void writeBody(OutputWriter writer) throws IOException;

  public final void read(InputReader reader) {
    ErrorLog.logError(this, "Не перегруженный ввод стиля.2");
  }

  public final void write(OutputWriter writer) {
    ErrorLog.logError(this, "Не перегруженный вывод стиля.2");
  }

  public abstract TextStyle getLayoutStyle(AbstractSource source);

  public abstract LinkText getFontStyle(AbstractSource source);

  public abstract boolean isVisible();

  public abstract void handleEvent(Action action);

  public abstract boolean applyFlag(boolean flag);

  public abstract Style copy();
}
