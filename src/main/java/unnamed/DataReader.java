package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Socket-level reader; the channel polls available() and reads only what has arrived.
 */
public final class DataReader extends StreamReader {

    public DataReader(InputStream in) {
        super(in);
    }

    public final int available() throws IOException {
        return this.input.available();
    }

    public final byte readByte() throws IOException {
        return this.input.readByte();
    }
}
