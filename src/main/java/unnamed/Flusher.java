/*
 * Runs a background thread, started by the constructor, that polls the game and then flushes its
 * network with flush(true) every 10 ms, without end.
 */
package unnamed;

import java.io.IOException;

final class Flusher
    implements Runnable
{
    private final GameMain target;

    public Flusher(GameMain game)
    {
        target = game;
        Thread thread = new Thread(this);
        thread.start();
    }

    public final void run()
    {
        while(true)
        {
            try
            {
                Thread.sleep(10L);
            }
            catch(Exception exception)
            {
                // An interrupted sleep is only logged and the loop continues.
                ErrorLog.logErrorWithCause(this, exception, "ERR FILE");
            }
            try
            {
                target.poll();
                GameMain.getNetwork(target).flush(true);
            }
            catch(IOException ioexception)
            {
                // An I/O failure is passed to the game and the loop keeps running.
                target.onIOError(ioexception);
            }
        }
    }
}
