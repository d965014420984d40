package unnamed;

/**
 * reader and writer start as null and must be set before subclasses use them.
 */
public abstract class ServerConnection
{
    public DataReader reader;
    public DataWriter writer;

    /**
     * Subclasses must assign reader and writer before any read or write.
     */
    public ServerConnection()
    {
        reader = null;
        writer = null;
    }

    public abstract boolean isConnected();

    public abstract void close();
}
