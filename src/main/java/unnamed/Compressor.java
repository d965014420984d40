package unnamed;

import java.io.IOException;

/**
 * Block compression. The client never switches it on, and no served format names a codec, so a
 * block flagged as compressed cannot be read.
 */
final class Compressor {

    private Compressor() {
    }

    /** Returns the data as it is; the caller then keeps the uncompressed block. */
    static byte[] compress(byte[] data, int level) {
        return data;
    }

    static byte[] decompress(byte[] data) throws IOException {
        throw new IOException("Compressed block not supported");
    }
}
