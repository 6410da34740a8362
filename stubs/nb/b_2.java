// Stand-in for the reactive-streams library's error helper (not served by any registry): b(t) rethrows errors that must not be caught.
package nb;

public final class b_2
{
    private b_2()
    {
    }

    public static void b(Throwable t)
    {
        if (t instanceof VirtualMachineError)
            throw (VirtualMachineError) t;

        if (t instanceof LinkageError)
            throw (LinkageError) t;
    }
}
