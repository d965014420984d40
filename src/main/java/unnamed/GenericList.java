package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * Ordered list of stream objects, sent as a count followed by each element through ObjectCodec.
 */
public final class GenericList implements Streamable {
    private final Vector items = new Vector();

    public final void add(Streamable item) {
        items.addElement(item);
    }

    public final Streamable get(int index) {
        return (Streamable) items.elementAt(index);
    }

    public final void read(InputReader in) throws IOException {
        items.removeAllElements();
        for (int count = in.readInt(), i = 0; i < count; ++i) {
            items.addElement(ObjectCodec.readObject(in));
        }
    }

    public final void write(OutputWriter out) throws IOException {
        out.writeInt(items.size());
        for (int i = 0; i < items.size(); ++i) {
            ObjectCodec.writeObject(out, get(i));
        }
    }
}
