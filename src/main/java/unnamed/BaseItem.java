package unnamed;

import java.io.IOException;

/**
 * Sets up the default style; getTypeId returns the inherited elementId field.
 */
public abstract class BaseItem extends StyledElement {

    public Background background;
    // 1 transient (closed by a tap that misses it), 2 modal, anything else normal
    public int mode = 0;
    // bits 0-1 horizontal, bits 2-3 vertical alignment in the dialog stack
    public int flags = 0;

    public BaseItem() {
        super(Defaults.DEFAULT_STYLE);
    }

    public void handle(Action eventMessage) {
        super.handle(eventMessage);
    }

    // mode and flags travel after the fields of the superclass
    public void read(InputReader in) throws IOException {
        super.read(in);
        // These are stored as plain ints, so mode values other than 1 and 2 survive the stream
        // unchanged.
        this.mode = in.readInt();
        this.flags = in.readInt();
    }

    /**
     * This must keep the order read uses, or mode and flags swap when read back.
     */
    public void write(OutputWriter out) throws IOException {
        super.write(out);
        out.writeInt(this.mode);
        out.writeInt(this.flags);
    }

    public int getTypeId() {
        return this.elementId;
    }

    // the widgets of the left and right soft keys, none by default
    public Widget getLeftSoftKey() {
        return null;
    }

    public Widget getRightSoftKey() {
        return null;
    }
}
