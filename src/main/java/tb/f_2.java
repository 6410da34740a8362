package tb;

import java.util.concurrent.atomic.AtomicReference;

import jb.t_2;

/**
 * a and d go straight to n. The disposable goes into the caller's AtomicReference m rather than to
 * n.
 */
public final class f_2<T> implements t_2<T>
{
    final AtomicReference<mb.b_2> m;
    final t_2<? super T> n;

    public f_2(AtomicReference<mb.b_2> m, t_2<? super T> n)
    {
        this.m = m;
        this.n = n;
    }

    @Override
    public void a(Throwable e)
    {
        n.a(e);
    }

    @Override
    public void c(mb.b_2 d)
    {
        qb.b_2.s(m, d);
    }

    @Override
    public void d(T t)
    {
        n.d(t);
    }
}
