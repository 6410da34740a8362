package tb;

import jb.q_2;

/**
 * The p flag ensures that at most one of a() and b() reaches m.
 */
public abstract class a_2<T, R> implements q_2<T>, sb.e_2<R>
{
    protected final q_2<? super R> m;

    protected mb.b_2 n;
    protected sb.e_2<T> o;

    protected boolean p;

    protected int q;

    public a_2(q_2<? super R> m)
    {
        this.m = m;
    }

    @Override
    public void a(Throwable t)
    {
        // A second error after termination goes to ec.a_2.q, not to m.
        if (p)
            ec.a_2.q(t);
        else
        {
            p = true;

            m.a(t);
        }
    }

    @Override
    public void b()
    {
        if (p)
            return;
        else
        {
            p = true;

            m.b();
        }
    }

    @Override
    public final void c(mb.b_2 d)
    {
        // n and o are set before m.c(this), so downstream sees them during that call. d() runs
        // only after m has been handed this, and only if f() allows it.
        if (qb.b_2.w(n, d))
        {
            n = d;

            if (d instanceof sb.e_2)
                o = (sb.e_2)d;

            if (f())
            {
                m.c(this);

                d();
            }
        }
    }

    @Override
    public void clear()
    {
        o.clear();
    }

    protected void d()
    {
    }

    protected boolean f()
    {
        return true;
    }

    /**
     * Order matters: the error goes to nb.b_2.b, then n is disposed, then it is delivered through
     * a().
     */
    protected final void g(Throwable t)
    {
        nb.b_2.b(t);

        n.m();

        a(t);
    }

    protected final int h(int mode)
    {
        sb.f_2<T> qd = o;

        // Bit 4 in the requested mode rules out fusion
        if (qd != null && (mode & 4) == 0)
        {
            // A non-zero result is remembered in q. Zero leaves q unchanged.
            int m = qd.s(mode);

            if (m != 0)
                q = m;

            return m;
        }
        return 0;
    }

    @Override
    public boolean isEmpty()
    {
        return o.isEmpty();
    }

    @Override
    public boolean j()
    {
        return n.j();
    }

    @Override
    public void m()
    {
        n.m();
    }

    @Override
    public final boolean offer(R value)
    {
        throw new UnsupportedOperationException("Should not be called!");
    }
}
