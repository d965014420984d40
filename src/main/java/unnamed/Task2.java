package unnamed;

/**
 * handler and buffer start as null and must be set before subclasses use them.
 */
public abstract class Task2
{
    public DataReader handler;
    public DataWriter buffer;

    public Task2()
    {
        handler = null;
        buffer = null;
    }

    public abstract boolean isConnected();

    public abstract void close();
}
