package tb;

import jb.q_2;

/**
 * The state is a bit value: 2, 4, 8, 16 or 32. The mask 0x36 covers every state except 8.
 */
public class d_2<T> extends b_2<T>
{
    protected final q_2<? super T> m;

    protected T n;

    public d_2(q_2<? super T> m)
    {
        this.m = m;
    }

    @Override
    public final void clear()
    {
        // Marks the value as consumed, so later g() calls are ignored.
        lazySet(32);

        n = null;
    }

    public final void f()
    {
        // Ignored once terminated, disposed, holding a fused value or consumed
        if ((get() & 0x36) != 0)
            return;
        else
        {
            lazySet(2);

            m.b();
        }
    }

    public final void g(T value)
    {
        int state = get();

        if ((state & 0x36) != 0)
            return;
        else
        {
            q_2<? super T> downstream = m;

            T v = null;

            // In fused mode the value is kept for poll() instead of being passed on
            if (state == 8)
            {
                n = value;

                lazySet(16);
            }
            else
            {
                v = value;

                lazySet(2);
            }

            // In fused mode downstream receives null here and takes the value from poll().
            downstream.e(v);

            // If downstream called m() during e(), the completion b() is skipped.
            if (get() != 4)
                downstream.b();
        }
    }

    public final void h(Throwable t)
    {
        if ((get() & 0x36) != 0)
            ec.a_2.q(t);
        else
        {
            lazySet(2);

            m.a(t);
        }
    }

    @Override
    public final boolean isEmpty()
    {
        // Only state 16 holds an unread value.
        return get() != 16;
    }

    @Override
    public final boolean j()
    {
        return get() == 4;
    }

    @Override
    public void m()
    {
        set(4);

        n = null;
    }

    @Override
    public final T poll() throws Exception
    {
        if (get() == 16)
        {
            T v = n;

            n = null;

            // Returns the value at most once. Later calls return null.
            lazySet(32);

            return v;
        }

        return null;
    }

    @Override
    public final int s(int mode)
    {
        // Only bit 2 of the mode is accepted, and it switches on fused mode (8).
        if ((mode & 2) != 0)
        {
            lazySet(8);

            return 2;
        }
        else
            return 0;
    }
}
