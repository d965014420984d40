package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * Holds a type code plus an ordered list of indexed values, and turns them into a live handler on
 * demand.
 */
public final class DataItem implements Visitor {
    private byte type;
    private Vector items;

    public final String toString() {
        String s = type + "";
        if (items != null) {
            s += "(\n";
            for (int i = 0; i < items.size(); i++) {
                IndexedValue iv = (IndexedValue) items.elementAt(i);
                s += "  |" + Opcodes.nameOf(iv.index) + "|" + iv.value.toString() + "\n";
            }
            s += ")";
        }
        return s;
    }

    public final void read(InputReader dis) throws IOException {
        this.type = dis.readByte();
        int count;
        // A zero count leaves items null, and write still emits a count of 0, so an empty list and
        // no list look the same on the wire.
        if ((count = dis.readVarInt()) != 0) {
            this.items = new Vector();
            // The count comes from the stream, so a large or negative value fails here before any
            // element is read.
            this.items.ensureCapacity(count);
            for (int j = 0; j < count; ++j) {
                int index = dis.readInt();
                Assignable value = ValueCodec.readRequiredValue(dis);
                this.items.addElement(new IndexedValue(index, value));
            }
        }
    }

    public final void write(OutputWriter dos) throws IOException {
        // The field order must match read: type byte, count, then for each entry an int index and
        // a typed handler.
        dos.writeByte(this.type);
        if (this.items != null) {
            dos.writeCount(this.items.size());
            for (int i = 0; i < this.items.size(); ++i) {
                IndexedValue iv = (IndexedValue) this.items.elementAt(i);
                dos.writeInt(iv.index);
                ValueCodec.writeRequiredValue(dos, iv.value);
            }
        }
        else {
            dos.writeCount(0);
        }
    }

    public final void handle(Action action) {
        Assignable handler;
        try {
            // The type code picks the handler class, and each stored value is then fed to it as a
            // DATA action under its index.
            handler = ValueCodec.createValue(this.type);
        }
        catch (IOException ioe) {
            throw new RuntimeException("Ошибка при создании класса");
        }
        if (this.items != null) {
            for (int k = 0; k < this.items.size(); ++k) {
                IndexedValue iv;
                if ((iv = (IndexedValue) this.items.elementAt(k)).value instanceof DataItem) {
                    // nested items are first built into their own handler
                    Action query = new Action();
                    iv.value.handle(query);
                    handler.handle(new Action(Opcodes.DATA, iv.index, query.key));
                }
                else {
                    handler.handle(new Action(Opcodes.DATA, iv.index, iv.value));
                }
            }
        }
        // The result goes back through action.key, not through a return value.
        action.key = handler;
    }
}
