/*
 * Wraps a single byte whose low four bits serve as separate flags, each tested by one of the four
 * is…Flag methods; the byte is streamed raw and prints as a signed decimal number.
 */
package unnamed;

import java.io.IOException;

public final class ByteFlags extends SelfAssignable
{
    public byte flags;

    public final String toString()
    {
        return (new StringBuffer()).append("").append(flags).toString();
    }

    public ByteFlags()
    {
        flags = 0;
    }

    public ByteFlags(byte value)
    {
        flags = value;
    }

    public ByteFlags(int value)
    {
        // The int is narrowed to its low eight bits, so 300 stores 44 and 255 stores -1.
        flags = (byte)value;
    }

    // Only the first four bits are stored.
    public ByteFlags(boolean bit0, boolean bit1, boolean bit2, boolean bit3, 
            boolean bit4, boolean bit5, boolean bit6, boolean bit7)
    {
        flags = 0;
        if(bit0)
            flags |= 1;
        if(bit1)
            flags |= 2;
        if(bit2)
            flags |= 4;
        if(bit3)
            flags |= 8;
    }

    public final void read(InputReader reader)
    {
        flags = reader.readByte();
    }

    public final void write(OutputWriter writer)
        throws IOException
    {
        writer.writeByte(flags);
    }

    public final boolean isFirstFlag()
    {
        // Each test masks one bit: flags 5 (binary 0101) reports the first and third flags set and
        // the others clear.
        return (flags & 1) == 0 ? false : true;
    }

    public final boolean isSecondFlag()
    {
        return (flags & 2) == 0 ? false : true;
    }

    public final boolean isThirdFlag()
    {
        return (flags & 4) == 0 ? false : true;
    }

    public final boolean isFourthFlag()
    {
        return (flags & 8) == 0 ? false : true;
    }
}
