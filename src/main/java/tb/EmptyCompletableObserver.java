package tb;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.plugins.RxJavaPlugins;

public final class EmptyCompletableObserver extends AtomicReference<Disposable> implements CompletableObserver, Disposable
{
    @Override
    public void onError(Throwable t)
    {
        // Both terminal calls store DISPOSED, so isDisposed() is true from then on.
        lazySet(DisposableHelper.DISPOSED);

        // The error is wrapped in OnErrorNotImplementedException before being passed on.
        RxJavaPlugins.onError(new OnErrorNotImplementedException(t));
    }

    @Override
    public void onComplete()
    {
        lazySet(DisposableHelper.DISPOSED);
    }

    @Override
    public void onSubscribe(Disposable s)
    {
        DisposableHelper.setOnce(this, s);
    }

    @Override
    public boolean isDisposed()
    {
        return get() == DisposableHelper.DISPOSED;
    }

    @Override
    public void dispose()
    {
        DisposableHelper.dispose(this);
    }
}
