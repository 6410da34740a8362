package tb;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.fuseable.QueueDisposable;
import io.reactivex.internal.fuseable.QueueFuseable;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * The done flag ensures that at most one of onError() and onComplete() reaches downstream.
 */
public abstract class BasicFuseableObserver<T, R> implements Observer<T>, QueueDisposable<R>
{
    protected final Observer<? super R> downstream;

    protected Disposable upstream;
    protected QueueDisposable<T> queue;

    protected boolean done;

    protected int sourceMode;

    public BasicFuseableObserver(Observer<? super R> downstream)
    {
        this.downstream = downstream;
    }

    @Override
    public void onError(Throwable t)
    {
        // A second error after termination goes to RxJavaPlugins.onError, not to downstream.
        if (done)
            RxJavaPlugins.onError(t);
        else
        {
            done = true;

            downstream.onError(t);
        }
    }

    @Override
    public void onComplete()
    {
        if (done)
            return;
        else
        {
            done = true;

            downstream.onComplete();
        }
    }

    @Override
    public final void onSubscribe(Disposable d)
    {
        // upstream and queue are set before downstream.onSubscribe(this), so downstream sees them
        // during that call. afterDownstream() runs only after downstream has been handed this, and
        // only if beforeDownstream() allows it.
        if (DisposableHelper.validate(upstream, d))
        {
            upstream = d;

            if (d instanceof QueueDisposable)
                queue = (QueueDisposable)d;

            if (beforeDownstream())
            {
                downstream.onSubscribe(this);

                afterDownstream();
            }
        }
    }

    @Override
    public void clear()
    {
        queue.clear();
    }

    protected void afterDownstream()
    {
    }

    protected boolean beforeDownstream()
    {
        return true;
    }

    /**
     * Order matters: the error goes to Exceptions.throwIfFatal, then upstream is disposed, then it
     * is delivered through onError().
     */
    protected final void fail(Throwable t)
    {
        Exceptions.throwIfFatal(t);

        upstream.dispose();

        onError(t);
    }

    protected final int transitiveBoundaryFusion(int mode)
    {
        QueueFuseable<T> qd = queue;

        // Bit 4 in the requested mode rules out fusion
        if (qd != null && (mode & QueueFuseable.BOUNDARY) == 0)
        {
            // A non-zero result is remembered in sourceMode. Zero leaves sourceMode unchanged.
            int granted = qd.requestFusion(mode);

            if (granted != 0)
                sourceMode = granted;

            return granted;
        }
        return 0;
    }

    @Override
    public boolean isEmpty()
    {
        return queue.isEmpty();
    }

    @Override
    public boolean isDisposed()
    {
        return upstream.isDisposed();
    }

    @Override
    public void dispose()
    {
        upstream.dispose();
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
