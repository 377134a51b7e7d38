/*
 * Starts a new thread that runs the given runnable and returns it already started.
 */
package app.thread;

public class ThreadLauncher
{

    public static Thread startThread(final Runnable runnable)
    {
        Thread thread = new Thread()
        {
            public void run()
            {
                runnable.run();
            }
        };
        thread.start();
        return thread;
    }

}
