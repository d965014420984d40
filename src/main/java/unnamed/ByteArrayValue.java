/*
 * Holds a byte array that travels as an int length followed by the raw bytes. A length of zero or
 * less reads back as null data. read pulls the bytes through readChunked. write sends 0 for both
 * null and empty arrays, so an empty array comes back as null.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class ByteArrayValue implements Streamable {
    private static final int READ_CHUNK = 65536;

    private byte[] data = null;

    public final String toString() {
        String s = "CLASS{15}( ";
        if (this.data != null) {
            for (int i = 0; i < this.data.length; i++) {
                s = s + this.data[i];
            }
        }
        return s + ")";
    }

    public final void read(InputReader in) throws IOException {
        int length = in.readInt();
        if (length > 0) {
            this.data = readChunked(in, length);
        } else {
            this.data = null;
        }
    }

    /**
     * Lengths up to READ_CHUNK are read in one call. Longer ones are read in pieces of at most
     * 65536 bytes and joined; for example, 150000 reads 65536, then 65536, then 18928. remaining
     * drops by the size actually returned, so a short piece is followed by another read.
     */
    private static byte[] readChunked(InputReader in, int length) throws IOException {
        if (length <= READ_CHUNK) {
            return in.readBytes(length);
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(READ_CHUNK);
        int remaining = length;
        while (remaining > 0) {
            byte[] chunk = in.readBytes(Math.min(remaining, READ_CHUNK));
            buffer.write(chunk, 0, chunk.length);
            remaining -= chunk.length;
        }
        return buffer.toByteArray();
    }

    public final void write(OutputWriter out) throws IOException {
        if (this.data == null || this.data.length <= 0) {
            out.writeInt(0);
            return;
        }
        out.writeInt(this.data.length);
        out.writeRawBytes(this.data);
    }
}
