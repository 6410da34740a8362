/*
 * Delivers at most one value or terminal signal to a single Observer, tracking its state in the
 * inherited atomic int. A producer calls complete(), complete(T) or error once; later calls are
 * dropped, and late errors go to RxJavaPlugins. A downstream that fused in ASYNC mode gets
 * onNext(null) and then pulls the value through poll(). dispose() and clear() move to states that
 * turn later producer calls into no-ops.
 */
package tb;

import io.reactivex.Observer;
import io.reactivex.internal.fuseable.QueueFuseable;
import io.reactivex.internal.observers.BasicIntQueueDisposable;
import io.reactivex.plugins.RxJavaPlugins;

public class DeferredScalarDisposable<T> extends BasicIntQueueDisposable<T>
{
    protected final Observer<? super T> downstream;

    protected T value;

    public DeferredScalarDisposable(Observer<? super T> downstream)
    {
        this.downstream = downstream;
    }

    @Override
    public final void clear()
    {
        // Marks the value as consumed, so later complete(T) calls are ignored.
        lazySet(32);

        value = null;
    }

    public final void complete()
    {
        // Ignored once terminated, disposed, holding a fused value or consumed
        if ((get() & 0x36) != 0)
            return;
        else
        {
            lazySet(2);

            downstream.onComplete();
        }
    }

    public final void complete(T value)
    {
        int state = get();

        // For example, after requestFusion the state is 8, and 8 & 0x36 is 0, so the value is
        // accepted; at 16 or 32 it is dropped.
        if ((state & 0x36) != 0)
            return;
        else
        {
            T v = null;

            // In fused mode the value is kept for poll() instead of being passed on
            if (state == 8)
            {
                this.value = value;

                lazySet(16);
            }
            else
            {
                v = value;

                lazySet(2);
            }

            // v is null in the fused case, signalling downstream to call poll().
            downstream.onNext(v);

            // If downstream called dispose() during onNext(), the completion onComplete() is skipped.
            if (get() != 4)
                downstream.onComplete();
        }
    }

    public final void error(Throwable t)
    {
        if ((get() & 0x36) != 0)
            RxJavaPlugins.onError(t);
        else
        {
            lazySet(2);

            downstream.onError(t);
        }
    }

    @Override
    public final boolean isEmpty()
    {
        // Only a stored fused value that has not yet been polled counts as non-empty.
        return get() != 16;
    }

    @Override
    public final boolean isDisposed()
    {
        return get() == 4;
    }

    @Override
    public void dispose()
    {
        set(4);

        value = null;
    }

    @Override
    public final T poll() throws Exception
    {
        // Hands the value out once. Moving to 32 makes the next poll return null and blocks later
        // complete calls.
        if (get() == 16)
        {
            T v = value;

            value = null;

            lazySet(32);

            return v;
        }

        return null;
    }

    @Override
    public final int requestFusion(int mode)
    {
        // Only ASYNC is granted; a request without it returns 0 and leaves the state untouched.
        if ((mode & QueueFuseable.ASYNC) != 0)
        {
            lazySet(8);

            return QueueFuseable.ASYNC;
        }
        else
            return 0;
    }
}
