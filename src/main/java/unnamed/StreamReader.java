/*
 * Base for the binary readers, built on a DataInputStream. It decodes raw byte arrays, compact
 * unsigned integers and single-byte characters. Each method consumes bytes from the shared input
 * in stream order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class StreamReader
{
  protected DataInputStream input;

  protected StreamReader(InputStream input) {
    this.input = new DataInputStream(input);
  }

  /**
   * Leaves input null, so a subclass must assign it before any read.
   */
  protected StreamReader() {
  }

  public final byte[] readBytes(int count) throws IOException {
    // A negative count is rejected before any array is allocated.
    if (count < 0) {
      throw new IOException("Invalid byte count: " + count);
    }
    byte[] bytes = new byte[count];
    for (int i = 0; i < count; ) {
      // Reads byte by byte, so a stream that ends early throws EOFException, as DataInputStream
      // does.
      bytes[i] = this.input.readByte();
      i++;
    }

    return bytes;
  }


  // one byte for small values, 126 prefixes a short, 127 prefixes an int
  public final int readVarInt() throws IOException {
    byte value;
    switch (value = this.input.readByte()) {
      case 126:
        // The short is shifted from the signed to the unsigned range, giving 0 to 65535.
        return this.input.readShort() - Short.MIN_VALUE;

      case Byte.MAX_VALUE:
        return this.input.readInt();

      default:
        // Any other byte maps to 0 to 253 by adding 128; for example, byte 5 gives 133 and byte
        // -128 gives 0.
        return value - Byte.MIN_VALUE;
    }
  }

  public int read(byte[] buffer, int offset, int length) throws IOException {
    // May return fewer bytes than asked for, or -1 at the end of the stream.
    return this.input.read(buffer, offset, length);
  }

  // decodes a windows-1251 byte
  protected final char readCharacter() throws IOException {
    int c = this.input.readUnsignedByte() & 0xFF;
    switch (c) {
      case 165:
        return '\u0490';
      case 168:
        return '\u0401';
      case 170:
        return '\u0404';
      case 175:
        return '\u0407';
      case 178:
        return '\u0406';
      case 179:
        return '\u0456';
      case 180:
        return '\u0491';
      case 186:
        return '\u0454';
      case 184:
        return '\u0451';
      case 191:
        return '\u0457';
    }
    if (c >= 192 && c <= 255) {
      // Bytes 192 to 255 map in order onto 1040 to 1103; for example, 200 gives 1048.
      return (char) (1040 + c - 192);
    }
    // Any other byte passes through unchanged as the same char value.
    return (char) c;
  }
}
