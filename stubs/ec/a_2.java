// Stand-in for the reactive-streams library's global error hook (not served by any registry): errors that can't be delivered go to the current thread's uncaught-exception handler.
package ec;

public final class a_2
{
    private a_2()
    {
    }

    public static void q(Throwable t)
    {
        Thread thread = Thread.currentThread();

        thread.getUncaughtExceptionHandler().uncaughtException(thread, t);
    }
}
