package unnamed;

/**
 * Cached resource that records the manager tick of its last access, from creation and from every
 * getContent.
 */
final class CacheEntry {

    public long lastAccess;
    private final Streamable content;
    public final String name;
    public final long size;
    private final ResourceManager manager;

    public CacheEntry(ResourceManager manager, String name, Streamable content, long size) {
        this.manager = manager;
        lastAccess = 0L;
        lastAccess = ResourceManager.getTick(this.manager);
        this.name = name;
        this.content = content;
        this.size = size;
    }

    public final Streamable getContent() {
        lastAccess = ResourceManager.getTick(this.manager);
        return content;
    }
}
