/*
 * Reads the binary format from a stream. Primitives pass straight to the wrapped input from the
 * StreamReader base, and strings are a var-int length followed by that many characters. From
 * format version 17, readResources loads shared style and background tables, which getFont and
 * getBackground then look up by id, so readResources must run before any id lookup.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class InputReader
extends StreamReader {
    /**
     * Format version given by the caller; 17 and above selects the table-based layout used by
     * readResources and by ListNode.read.
     */
    public final byte version;
    private Style[] fonts;
    private Background[] backgrounds;
    private int index = 0;

    public final String toString() {
        return "CLASS{83}";
    }

    public InputReader(InputStream inputStream, byte version) {
        super(inputStream);
        this.version = version;
    }

    /**
     * Ids are 1-based and 0 means no style, so id 3 returns fonts[2]; an id outside the table, or
     * any nonzero id before readResources has filled it, is logged with its stack trace and yields
     * null instead of throwing.
     */
    public final Style getFont(int id) {
        if (id == 0) {
            return null;
        }
        try {
            return this.fonts[id - 1];
        }
        catch (Exception exception) {
            System.err.println("ReadFont id=" + id);
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Same 1-based lookup as getFont, over the background table.
     */
    public final Background getBackground(int id) {
        if (id == 0) {
            return null;
        }
        try {
            return this.backgrounds[id - 1];
        }
        catch (Exception exception) {
            System.err.println("ReadBackground id=" + id);
            exception.printStackTrace();
            return null;
        }
    }

    public final void readResources()
    throws IOException {
        int count;
        // Older streams carry no resource tables, so both arrays stay unset.
        if (this.version < 17) {
            return;
        }
        // Font table first, then background table, each as a var-int count followed by that many
        // entries.
        count = this.readVarInt();
        Vector fontList = new Vector();
        int i = 0;
        while (i < count) {
            fontList.addElement(Style.readStyle(this));
            ++i;
        }
        this.fonts = new Style[fontList.size()];
        fontList.copyInto(this.fonts);
        count = this.readVarInt();
        Vector backgroundList = new Vector();
        i = 0;
        while (i < count) {
            backgroundList.addElement(Background.readBackground(this));
            ++i;
        }
        this.backgrounds = new Background[backgroundList.size()];
        backgroundList.copyInto(this.backgrounds);
    }

    public final String readString()
    throws IOException {
        int length;
        int i;
        // A zero length yields null, so callers never receive an empty string from here.
        if ((length = this.readVarInt()) == 0) {
            return null;
        }
        StringBuffer chars = new StringBuffer();
        i = 0;
        while (i < length) {
            chars.append(this.readCharacter());
            ++i;
        }
        return chars.toString();
    }

    public final boolean readBoolean()
    throws IOException {
        return this.input.readBoolean();
    }

    /**
     * Declares no checked exception; a failure from the stream, such as an IOException, is
     * rethrown unchanged through sneakyThrow.
     */
    public final byte readByte() {
        try {
            return this.input.readByte();
        }
        catch (Throwable throwable) {
            throw InputReader.sneakyThrow(throwable);
        }
    }

    public final char readChar()
    throws IOException {
        return this.input.readChar();
    }

    public final float readFloat()
    throws IOException {
        return this.input.readFloat();
    }

    public final int readInt() {
        try {
            return this.input.readInt();
        }
        catch (Throwable throwable) {
            throw InputReader.sneakyThrow(throwable);
        }
    }

    public final long readLong()
    throws IOException {
        return this.input.readLong();
    }

    public final short readShort()
    throws IOException {
        return this.input.readShort();
    }

    public final int read(byte[] buffer, int offset, int length)
    throws IOException {
        return this.input.read(buffer, offset, length);
    }

    /**
     * The cast to the type parameter is erased at compile time, so the original throwable is
     * thrown as is; the RuntimeException return type only lets callers write throw around the
     * call.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
