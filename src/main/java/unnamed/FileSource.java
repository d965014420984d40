package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Streams a file through a shared buffer as a type byte, a compact size, then the raw bytes in
 * chunks of up to 4096.
 */
final class FileSource implements UploadSource {

    /**
     * Static and shared, so accept is not safe for two instances on different threads.
     */
    private static byte[] buffer = new byte[0x1000];

    private String url;
    private FileConnection c = null;
    private int size = 0;
    private int position = 0;
    private InputStream stream = null;

    FileSource(String url) {
        this.url = url;
        try {
            c = (FileConnection) Connector.open(this.url, Connector.READ);
        } catch (IOException ex) {
            c = null;
            ex.printStackTrace();
        }
    }

    public final String getName() {
        return url;
    }

    /**
     * Sizes over Integer.MAX_VALUE are cut by the int cast.
     */
    public final int getCount() {
        try {
            return (int) c.fileSize();
        } catch (IOException ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    public final void reset() {
        try {
            if (stream != null) {
                stream.close();
                stream = null;
            }
            if (c != null) {
                c.close();
                c = null;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes one chunk per call and returns true while there is more; it returns false once the
     * stream is done or on error.
     */
    public final boolean accept(DataWriter out, byte typeCode) {
        try {
            // The stream is closed only on the call after the last bytes, so that call writes
            // nothing.
            if (stream != null && position == size) {
                stream.close();
                stream = null;
                return false;
            }

            if (stream == null) {
                size = getCount();
                position = 0;
                stream = c.openInputStream();
                out.writeRawByte(typeCode);
                out.writeCompactInt(size);
            }

            if (stream != null) {

                int bytes = size - position;
                if (bytes > buffer.length)
                    bytes = buffer.length;
                bytes = stream.read(buffer, 0, bytes);
                // A premature end of file is treated as an error, since the header already
                // promised size bytes.
                if (bytes < 0)
                    throw new IOException();
                if (bytes > 0)
                    out.writeBytes(buffer, 0, bytes);
                position += bytes;
            }

            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public final int getIndex() {
        return position;
    }

    public final int getSize() {
        return size;
    }
}
