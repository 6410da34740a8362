// Stand-in for the reactive-streams library's exception that wraps an error no observer handles (not served by any registry).
package nb;

public final class d_2 extends RuntimeException
{
    public d_2(Throwable t)
    {
        super("The error was not handled: " + t, t);
    }
}
