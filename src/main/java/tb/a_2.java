package tb;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.fuseable.QueueDisposable;
import io.reactivex.internal.fuseable.QueueFuseable;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * The p flag ensures that at most one of onError() and onComplete() reaches m.
 */
public abstract class a_2<T, R> implements Observer<T>, QueueDisposable<R>
{
    protected final Observer<? super R> m;

    protected Disposable n;
    protected QueueDisposable<T> o;

    protected boolean p;

    protected int q;

    public a_2(Observer<? super R> m)
    {
        this.m = m;
    }

    @Override
    public void onError(Throwable t)
    {
        // A second error after termination goes to RxJavaPlugins.onError, not to m.
        if (p)
            RxJavaPlugins.onError(t);
        else
        {
            p = true;

            m.onError(t);
        }
    }

    @Override
    public void onComplete()
    {
        if (p)
            return;
        else
        {
            p = true;

            m.onComplete();
        }
    }

    @Override
    public final void onSubscribe(Disposable d)
    {
        // n and o are set before m.onSubscribe(this), so downstream sees them during that call. d() runs
        // only after m has been handed this, and only if f() allows it.
        if (DisposableHelper.validate(n, d))
        {
            n = d;

            if (d instanceof QueueDisposable)
                o = (QueueDisposable)d;

            if (f())
            {
                m.onSubscribe(this);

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
     * Order matters: the error goes to Exceptions.throwIfFatal, then n is disposed, then it is delivered through
     * onError().
     */
    protected final void g(Throwable t)
    {
        Exceptions.throwIfFatal(t);

        n.dispose();

        onError(t);
    }

    protected final int h(int mode)
    {
        QueueFuseable<T> qd = o;

        // Bit 4 in the requested mode rules out fusion
        if (qd != null && (mode & 4) == 0)
        {
            // A non-zero result is remembered in q. Zero leaves q unchanged.
            int m = qd.requestFusion(mode);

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
    public boolean isDisposed()
    {
        return n.isDisposed();
    }

    @Override
    public void dispose()
    {
        n.dispose();
    }

    @Override
    public final boolean offer(R value)
    {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public final boolean offer(R v1, R v2)
    {
        throw new UnsupportedOperationException("Should not be called!");
    }
}
