package unnamed;

import java.io.IOException;

/**
 * Header with a type byte and a flags byte that marks whether a node and an entry follow.
 */
public final class RecordHeader implements Streamable {

    public byte type;
    public ListNode node = null;
    public RecordEntry entry = null;

	public final String toString() {	
		return "" + "CLASS{62}";
	}

    public RecordHeader() {
    }

    public RecordHeader(byte type, ListNode node) {
        this.type = type;
        this.node = node;
    }

    public RecordHeader(InputReader in) throws IOException {
        read(in);
    }

    public final void read(InputReader in) throws IOException {
        this.type = in.readByte();
        ByteFlags flags = new ByteFlags(in.readByte());

        if (flags.isFirstFlag()) {
            node = new ListNode();
            node.read(in);
        }

        if (flags.isSecondFlag()) {
            entry = new RecordEntry(in);
        }
    }

    public final void write(OutputWriter out) throws IOException {
        out.writeByte(this.type);
        // Bit one marks the node and bit two the entry; read checks them in the same order.
        out.writeByte(new ByteFlags(this.node != null,
                this.entry != null,
                false,
                false,
                false,
                false,
                false,
                false).flags);


        if (this.node != null)
            this.node.write(out);
        if (this.entry != null)
            this.entry.write(out);
    }
}
