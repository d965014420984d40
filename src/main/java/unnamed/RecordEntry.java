package unnamed;

import java.io.IOException;

/** A map object's progress bar: kind 0..2 picks the colour, the bar is size of offset full. */
public final class RecordEntry implements Streamable {
    public byte kind;
    public int size;
    public int offset;

    public RecordEntry() {
    }

    public RecordEntry(InputReader in) throws IOException {
        // Reads at once, so the stream must already hold all three fields.
        read(in);
    }

    public final void read(InputReader in) throws IOException {
        // Field order must match write: one byte, then two ints.
        kind = in.readByte();
        size = in.readInt();
        offset = in.readInt();
    }

    public final void write(OutputWriter out) throws IOException {
        out.writeByte(kind);
        out.writeInt(size);
        out.writeInt(offset);
    }
}
