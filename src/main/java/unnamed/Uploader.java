package unnamed;

import java.util.Vector;

/**
 * Adapter that sends queued ScriptElements (files, camera snapshots) to the server, one chunk per
 * send call, each as [type][compact size][raw bytes].
 */
public final class Uploader implements ProtocolAdapter {
    /**
     * Static, so every Uploader instance shares one queue.
     */
    private static final Vector queue = new Vector();
    private byte type;

    /** Adds an element to send; it goes out on the next flush. */
    public static void queue(UploadSource element) {
        queue.addElement(element);
    }

    public final byte getId() {
        return type;
    }

    public final void init(ProtocolChannel channel, byte type) {
        this.type = type;
    }

    /** Writes the next chunk of the oldest element; false when nothing is left to send. */
    public final boolean send(DataWriter out) {
        UploadSource element;
        synchronized (queue) {
            if (queue.isEmpty()) {
                return false;
            }
            element = (UploadSource) queue.elementAt(0);
        }
        boolean more;
        try {
            // The element writes its own header with the type passed here. The adapter adds
            // nothing to the stream.
            more = element.accept(out, type);
        } catch (RuntimeException e) {
            // e.g. a file that could not be opened: dropped before its header is written
            e.printStackTrace();
            // A throwing element counts as finished, so it is reset and removed rather than
            // retried on every send.
            more = false;
        }
        if (more) {
            return true;
        }
        // Reset runs only after the last chunk, just before the element leaves the queue.
        element.reset();
        queue.removeElement(element);
        // True while other elements wait, so the caller keeps calling send.
        return !queue.isEmpty();
    }

    /** The server sends nothing of this type; a message arriving here is a protocol error. */
    public final boolean receive(DataReader in) throws java.io.IOException {
        throw new ProtocolException("Unexpected upload message");
    }
}
