package unnamed;

import java.io.IOException;

/**
 * Link text whose events go to a handler; when read from a stream the handler is always an
 * EntryTable.
 */
public final class LinkScript extends LinkText {

    private EventHandler handler;

    LinkScript() {
    }

    public LinkScript(Style content, String link, EventHandler newHandler) {
        super(content, link);
        this.handler = newHandler;
    }

    public final void readBody(InputReader in) throws IOException {
        super.readBody(in);
        handler = new EntryTable();
        ((EntryTable) handler).read(in);
    }

    /**
     * The cast fails if the handler passed to the constructor is not an EntryTable.
     */
    public final void writeBody(OutputWriter out) throws IOException {
        super.writeBody(out);
        ((EntryTable) handler).write(out);
    }

    public final void handleEvent(Action action) {
        handler.handle(action);
    }

    /**
     * Compares both targets and the handler, but not the inherited style.
     */
    public final boolean equals(Object o) {

        if (o == null)
            return false;

        if (getClass() != o.getClass())
            return false;

        LinkScript that = (LinkScript) o;
        if (this.linkTarget == null ? that.linkTarget != null : !this.linkTarget.equals(that.linkTarget))
            return false;
        if (this.activeTarget == null ? that.activeTarget != null : !this.activeTarget.equals(that.activeTarget))
            return false;
        if (this.handler == null ? that.handler != null : !this.handler.equals(that.handler))
            return false;

        return true;
    }

    public final int hashCode() {
        int result = super.hashCode();
        if (this.handler != null)
            result ^= this.handler.hashCode();
        return result;
    }

    public final String toString() {
        return "F_LinkScript[sLink=" + linkTarget + " super=" + super.toString() + "]";
    }

    public final Style copy() {
        // Copies the style, but the new link shares the same handler.
        return new LinkScript(delegate.copy(), linkTarget, handler);
    }
}
