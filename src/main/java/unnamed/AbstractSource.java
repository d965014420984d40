package unnamed;

/**
 * Gives indexed access to frames, views and child streamables.
 */
public abstract class AbstractSource implements Streamable {
    public abstract Style getFrame(int index);

    public abstract Background getView(int index);

    public abstract Streamable getChild(int index);
}
