/*
 * Reassembles one length-prefixed block at a time, even when the stream delivers it over several
 * receive calls, then decodes it and passes it to the subclass's process. init binds the channel
 * and clears the state, and it must run before receive, which uses the channel. buffer, totalSize
 * and receivedSize carry a partial block from one call to the next. Any IOException during receive
 * resets them before it is rethrown.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public abstract class ChunkedDataReader
  implements ProtocolAdapter
{
  protected ProtocolChannel owner;
  private byte typeCode;
  private int totalSize = 0;
  private int receivedSize = 0;
  /**
   * Null while no block is in progress, so the next receive reads a new size prefix.
   */
  private byte[] buffer = null;


  public final byte getId() {
    return this.typeCode;
  }


  public final void init(ProtocolChannel channel, byte typeCode) {
    this.owner = channel;
    this.typeCode = typeCode;
    reset(); // a block cut off with its connection is dropped
  }


  /**
   * This adapter only reads and never writes anything.
   */
  public final boolean send(DataWriter out) {
    return false;
  }

  protected void reset() {
    this.buffer = null;
    this.totalSize = 0;
    this.receivedSize = 0;
  }

  public final boolean receive(DataReader input) throws IOException {
    try {
      int bytesAvailable;
      if ((bytesAvailable = input.available()) <= 0) return true;
      if (this.buffer == null) {
        // a new block starts with its total size
        this.totalSize = input.readVarInt();
        if (this.totalSize < 0) {
          throw new IOException("Invalid block size: " + this.totalSize);
        }
        this.receivedSize = 0;
        this.buffer = new byte[this.totalSize];
        // The prefix is counted at its longest, five-byte form, so the count left never exceeds
        // what the stream still holds.
        bytesAvailable -= 5;
      }
      if (this.buffer == null)
        return true;
      if (bytesAvailable <= 0) return true;
      // Caps the read at what the block still needs, so the next block's bytes stay in the stream;
      // for example, size 10 with 4 received reads at most 6.
      if (bytesAvailable > this.totalSize - this.receivedSize) {
        bytesAvailable = this.totalSize - this.receivedSize;
      }
      int readCount = input.read(this.buffer, this.receivedSize, bytesAvailable);
      this.receivedSize += readCount;
      // Returns true while the block is incomplete, and false only after a whole block was
      // processed.
      if (this.receivedSize != this.totalSize) return true;
      this.owner.addBytesReceived(this.totalSize);
      byte[] data = this.buffer;
      ByteArrayInputStream byteArrayInputStream = null;
      try {
        byteArrayInputStream = new ByteArrayInputStream(data);
        InputReader reader2 = new InputReader(byteArrayInputStream, this.owner.getLocalVersion());
        // from version 17 on, a leading flag marks a compressed block
        if (this.owner.getLocalVersion() >= 17) {
          if (reader2.readBoolean()) {
            byteArrayInputStream.close();
            // Drops the flag byte, so only the compressed payload is decompressed.
            byte[] newData = new byte[data.length - 1];
            System.arraycopy(data, 1, newData, 0, newData.length);
            byteArrayInputStream = new ByteArrayInputStream(Compressor.decompress(newData));
            reader2 = new InputReader(byteArrayInputStream, this.owner.getLocalVersion());
          }
        }
        reader2.readResources();
        // process gets the raw received bytes, while reader sits past the flag and the resources,
        // on the decompressed stream when there was one.
        this.process(data, reader2);
      } finally {
        if (byteArrayInputStream != null) {
          byteArrayInputStream.close();
        }
      }
      this.buffer = null;
      return false;
    } catch (IOException ex) {
      reset();
      throw ex;
    }
  }


  protected abstract void process(byte[] data, InputReader reader) throws IOException;
}
