package tb;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

/**
 * onError and onSuccess go straight to downstream. The disposable goes into the caller's
 * AtomicReference parent rather than to downstream.
 */
public final class ResumeSingleObserver<T> implements SingleObserver<T>
{
    final AtomicReference<Disposable> parent;
    final SingleObserver<? super T> downstream;

    public ResumeSingleObserver(AtomicReference<Disposable> parent, SingleObserver<? super T> downstream)
    {
        this.parent = parent;
        this.downstream = downstream;
    }

    @Override
    public void onError(Throwable e)
    {
        downstream.onError(e);
    }

    @Override
    public void onSubscribe(Disposable d)
    {
        DisposableHelper.replace(parent, d);
    }

    @Override
    public void onSuccess(T t)
    {
        downstream.onSuccess(t);
    }
}
