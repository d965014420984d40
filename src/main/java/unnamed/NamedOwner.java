package unnamed;

/** A file-browser entry with a name inside its owner folder; a root has no owner. */
public abstract class NamedOwner extends FileEntry {
    protected FileEntry owner;
    protected String name;

    public NamedOwner(FileEntry owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** e.g. "file:///" for the root "c/", and "file:///c/" for its child "a.jpg". */
    public String getDirectory() {
        // A child's directory is its owner's full path, so it ends as the owner writes it.
        return owner == null ? "file:///" : owner.getFullPath();
    }
}
