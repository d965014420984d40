package unnamed;

/** A file in the file browser; choosing it uploads the file to the server. */
public final class FileItem extends NamedOwner {
    public FileItem(FileEntry owner, String name) {
        super(owner, name);
        init(name);
    }

    public final void build(Page page) {
        Uploader.queue(new FileSource(getFullPath()));
    }
}
