package unnamed;

import java.io.IOException;

/**
 * A text node on a state backdrop, as buttons and list entries are: primary normally, secondary
 * while focused, tertiary after a press and quaternary (else tertiary) after a click or fire,
 * each until the next paint.
 */
public class Node extends ListNode {
    public Background primaryCode;
    public Background secondaryCode;
    public Background tertiaryCode;
    public Background quaternaryCode;
    public Background icon;
    /**
     * Set by the UPDATE query and cleared at each PAINT, so focus lasts one paint only.
     */
    private boolean focused = false;
    /**
     * The backdrop a press or click chose; null means no press since the last paint.
     */
    private Background pressed = null;

    public Node(Style style) {
        super(style);
    }

    public Node() {
        this(Defaults.DEFAULT_STYLE);
    }

    /** A button: the text, and the handler its actions go to (StyledElement.attachment). */
    public Node(String text, EventHandler handler) {
        this();
        this.addText(text);
        this.attachment = handler;
    }

    public void handle(Action action) {
        // The frame asks the focused branch (TO_FOCUSED, UPDATE) before it paints.
        if (action.kind == Opcodes.TO_FOCUSED && action.subKind == Opcodes.UPDATE) {
            // Only the UPDATE query to the focused branch marks focus; other TO_FOCUSED messages
            // fall through.
            this.focused = true;
        } else if (action.subKind == Opcodes.PRESS) {
            // If tertiaryCode is null, pressed stays null and the paint falls back to the focus or
            // primary backdrop.
            this.pressed = this.tertiaryCode;
        } else if (action.subKind == Opcodes.CLICK || action.subKind == Opcodes.ACTIVATE) {
            this.pressed = this.quaternaryCode != null ? this.quaternaryCode : this.tertiaryCode;
        } else if (action.subKind == Opcodes.PAINT && action.component != null) {
            // Press outranks focus, and focus outranks primary.
            Background state = this.pressed != null ? this.pressed : this.focused ? this.secondaryCode : this.primaryCode;
            action.component.painter.add(state, new PositionedNode(this.x, this.y, this.width, this.height));
            // Both are reset after painting, so focus must be asserted again by the next UPDATE
            // before the next paint.
            this.focused = false;
            this.pressed = null;
        }
        // Every action, including those handled above, still reaches ListNode.
        super.handle(action);
    }

    public void read(InputReader reader) throws IOException {
        super.read(reader);
        this.autoSize = reader.readBoolean();
        // Field order must match write: autoSize, then the five backdrop ids in this order.
        this.primaryCode = reader.getBackground(reader.readVarInt());
        this.secondaryCode = reader.getBackground(reader.readVarInt());
        this.tertiaryCode = reader.getBackground(reader.readVarInt());
        this.quaternaryCode = reader.getBackground(reader.readVarInt());
        this.icon = reader.getBackground(reader.readVarInt());
    }

    public void write(OutputWriter writer) throws IOException {
        super.write(writer);
        writer.writeBoolean(this.autoSize);
        // A null backdrop is written as id 0; the others get their 1-based table ids.
        writer.writeCount(writer.writeVRef(this.primaryCode));
        writer.writeCount(writer.writeVRef(this.secondaryCode));
        writer.writeCount(writer.writeVRef(this.tertiaryCode));
        writer.writeCount(writer.writeVRef(this.quaternaryCode));
        writer.writeCount(writer.writeVRef(this.icon));
    }
}
