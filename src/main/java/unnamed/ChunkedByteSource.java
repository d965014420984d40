/*
 * Sends a byte array in pieces: each accept call writes the next piece of up to 4096 bytes and
 * moves offset on, until a call returns false because every byte is out. getIndex and getSize
 * report progress against the total.
 */
package unnamed;

import java.io.IOException;

final class ChunkedByteSource
    implements UploadSource
{
    private byte data[];
    private int length;
    private int offset;

    ChunkedByteSource(byte data[])
    {
        length = 0;
        offset = 0;
        this.data = data;
        length = data.length;
    }

    public final String getName()
    {
        return "CAMERA\\";
    }

    public final int getCount()
    {
        return data != null ? data.length : 0;
    }

    public final void reset()
    {
        data = null;
    }

    // Writes the next chunk of at most 4096 bytes; the first chunk is preceded by the tag and total length.
    public final boolean accept(DataWriter writer, byte tag)
    {
        try
        {
            if(length == offset)
                return false;
            int i = length - offset;
            if(i > 4096)
                i = 4096;
            // The header goes out only on the call made at offset 0, so 10000 bytes go as pieces
            // of 4096, 4096 and 1808.
            if(offset == 0)
            {
                writer.writeByte(tag);
                writer.writeCompactInt(length);
            }
            writer.writeBytes(data, offset, i);
            offset += i;
            return true;
        }
        catch(IOException ioexception)
        {
            // A write failure returns false without moving offset.
            ioexception.printStackTrace();
            return false;
        }
    }

    public final int getIndex()
    {
        return offset;
    }

    public final int getSize()
    {
        return length;
    }
}
