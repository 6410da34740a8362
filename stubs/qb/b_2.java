// Stand-in for the reactive-streams library's disposable helpers (not served by any registry): the DISPOSED marker and the upstream checks on AtomicReference holders.
package qb;

import java.util.concurrent.atomic.AtomicReference;

public enum b_2 implements mb.b_2
{
    DISPOSED;

    @Override
    public boolean j()
    {
        return true;
    }

    @Override
    public void m()
    {
    }

    /**
     * Accepts next only as the first upstream. A second one is disposed and reported.
     */
    public static boolean w(mb.b_2 current, mb.b_2 next)
    {
        if (current != null)
        {
            next.m();

            ec.a_2.q(new IllegalStateException("Disposable already set!"));

            return false;
        }
        return true;
    }

    /**
     * Sets d once. If ref already holds one, d is disposed, and reported unless ref was disposed.
     */
    public static boolean v(AtomicReference<mb.b_2> ref, mb.b_2 d)
    {
        if (ref.compareAndSet(null, d))
            return true;

        d.m();

        if (ref.get() != DISPOSED)
            ec.a_2.q(new IllegalStateException("Disposable already set!"));

        return false;
    }

    /**
     * Replaces the held disposable with d without disposing the old one. If ref is disposed, d is disposed.
     */
    public static boolean s(AtomicReference<mb.b_2> ref, mb.b_2 d)
    {
        while (true)
        {
            mb.b_2 current = ref.get();

            if (current == DISPOSED)
            {
                d.m();

                return false;
            }

            if (ref.compareAndSet(current, d))
                return true;
        }
    }

    /**
     * Disposes what ref holds and leaves DISPOSED in its place.
     */
    public static boolean b(AtomicReference<mb.b_2> ref)
    {
        mb.b_2 current = ref.getAndSet(DISPOSED);

        if (current == DISPOSED)
            return false;

        if (current != null)
            current.m();

        return true;
    }
}
