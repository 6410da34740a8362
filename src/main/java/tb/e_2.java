package tb;

import java.util.concurrent.atomic.AtomicReference;

public final class e_2 extends AtomicReference<mb.b_2> implements jb.c_2, mb.b_2
{
    @Override
    public void a(Throwable t)
    {
        // Both terminal calls store DISPOSED, so j() is true from then on.
        lazySet(qb.b_2.DISPOSED);

        // The error is wrapped in nb.d_2 before being passed on.
        ec.a_2.q(new nb.d_2(t));
    }

    @Override
    public void b()
    {
        lazySet(qb.b_2.DISPOSED);
    }

    @Override
    public void c(mb.b_2 s)
    {
        qb.b_2.v(this, s);
    }

    @Override
    public boolean j()
    {
        return get() == qb.b_2.DISPOSED;
    }

    @Override
    public void m()
    {
        qb.b_2.b(this);
    }
}
