package tb;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

/**
 * onError and onSuccess go straight to n. The disposable goes into the caller's AtomicReference m rather than to
 * n.
 */
public final class f_2<T> implements SingleObserver<T>
{
    final AtomicReference<Disposable> m;
    final SingleObserver<? super T> n;

    public f_2(AtomicReference<Disposable> m, SingleObserver<? super T> n)
    {
        this.m = m;
        this.n = n;
    }

    @Override
    public void onError(Throwable e)
    {
        n.onError(e);
    }

    @Override
    public void onSubscribe(Disposable d)
    {
        DisposableHelper.replace(m, d);
    }

    @Override
    public void onSuccess(T t)
    {
        n.onSuccess(t);
    }
}
