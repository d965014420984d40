package unnamed;

/** Data sent to the server in chunks, one chunk per accept call. */
public interface UploadSource {
    /** Writes the next chunk (the first one after the type and size); true while more remains. */
    boolean accept(DataWriter out, byte typeCode);

    /** Releases what the element holds. */
    void reset();
}
