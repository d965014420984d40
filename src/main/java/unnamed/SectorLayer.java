package unnamed;

import java.io.IOException;

/** One layer of a map sector: items[i] is the object at the layer's layout cell i. */
public final class SectorLayer implements Streamable {
    public RecordHeader[] items = new RecordHeader[0];
    /** When set, the highlight image is drawn under each of the layer's items. */
    public boolean flag = false;

    /** Progress bars fill by the elapsed milliseconds, up to their full length (offset). */
    public final void advance(int elapsedMs) {
        for (int i = 0; i < items.length; i++) {
            RecordEntry entry = items[i].entry;
            // A null entry is skipped, and so is a bar already at or past its length.
            if (entry != null && entry.size < entry.offset) {
                // Clamped so the bar never passes its length: size 90, offset 100 and 30 ms
                // elapsed give 100.
                entry.size = Math.min(entry.size + elapsedMs, entry.offset);
            }
        }
    }

    /** One item per byte, the byte being its type. */
    public final void setItemsFromBytes(byte[] data) {
        RecordHeader[] list = new RecordHeader[data.length];
        for (int i = 0; i < data.length; i++) {
            // Each item starts with no entry, so advance skips it until one is set.
            list[i] = new RecordHeader(data[i], null);
        }
        items = list;
    }

    public final void read(InputReader in) throws IOException {
        // Fields are read in the order write puts them: flag, item count, then each item.
        flag = in.readBoolean();
        RecordHeader[] list = new RecordHeader[in.readShort()];
        for (int i = 0; i < list.length; i++) {
            list[i] = new RecordHeader(in);
        }
        items = list;
    }

    public final void write(OutputWriter out) throws IOException {
        out.writeBoolean(flag);
        out.writeShort(items.length);
        for (int i = 0; i < items.length; i++) {
            items[i].write(out);
        }
    }
}
