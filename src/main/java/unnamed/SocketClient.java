package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.StreamConnection;

/**
 * Opens a socket connection on a background thread and exposes its reader and writer.
 */
public class SocketClient extends ServerConnection implements Runnable {

    private String address = null;

    protected StreamConnection connection = null;
    protected Thread thread = null;
    protected boolean failed = false;
    protected final Object lock = new Object();
    public Resettable resettable = null;

	public String toString() {	
		return "" + "CLASS{106}";
	}



    /**
     * A new address drops the current connection; the same address keeps it.
     */
    public void setAddress(String address) {
        if (this.address != null && this.address.equals(address))
            return;

        this.address = address;
        close();
    }

    protected SocketClient() {
        address = null;
    }

    /**
     * Fields are cleared in finally, so the client ends up disconnected even if closing throws.
     */
    public final synchronized void close() {
        synchronized (lock) {
            try {
                if (connection != null) {
                    connection.close();
                }
                // The socket stays open until the streams opened on it are closed as well.
                if (reader != null) reader.input.close();
                if (writer != null) writer.close();
            } catch (IOException ioe) {
            } finally {
                connection = null;
                reader = null;
                writer = null;
                if (resettable != null)
                    resettable.reset();
            }
        }
    }

    /**
     * At most one connecting thread runs at a time; run clears thread when it ends.
     */
    public final synchronized void connect() {
        if (thread == null && !isConnected()) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public final boolean isFailed() {
        return failed;
    }

    public final void clearFailed() {
        failed = false;
    }

    public void run() {
        if (address == null)
            return;

        try {
            // Closes any old connection first; the short sleep comes before reopening.
            close();
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
            }
            synchronized (lock) {
                connection = (SocketConnection) Connector.open(address, Connector.READ_WRITE);
                reader = new DataReader(connection.openInputStream());
                writer = new DataWriter(connection.openOutputStream());
                // Fields are set under lock so a concurrent close cannot leave them half set.
                failed = false;
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            failed = true;
            close();
        } finally {
            thread = null;
        }
    }

    /**
     * Connected only when the connection and both streams are present.
     */
    public final boolean isConnected() {

        if (connection != null && reader != null && writer != null)
            return true;
        return false;
    }
}
