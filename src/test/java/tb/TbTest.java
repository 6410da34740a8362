/*
 * Tests BasicFuseableObserver, DeferredScalarDisposable, EmptyCompletableObserver and
 * ResumeSingleObserver from this package against RxJava 2's observer rules. Rec records every
 * event in one list. It can request ASYNC fusion and can dispose its upstream when a value
 * arrives. Relay is a minimal subclass that forwards to Rec. Before each test, the RxJavaPlugins
 * error handler is set to collect errors that could not go downstream into unhandled, and it is
 * reset afterwards, so tests can count those errors.
 */
package tb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.fuseable.QueueDisposable;
import io.reactivex.internal.fuseable.QueueFuseable;
import io.reactivex.plugins.RxJavaPlugins;

public class TbTest
{
    /** Records what an observer receives; in fused mode it polls its upstream on onNext(null). */
    static class Rec<T> implements Observer<T>, SingleObserver<T>
    {
        /**
         * Values, errors and the marker done share one list, so a test checks the whole event
         * order with a single List.of.
         */
        final List<Object> got = new ArrayList<>();
        Disposable up;
        boolean fuse;
        boolean disposeOnValue;

        @Override
        public void onError(Throwable t)
        {
            got.add(t);
        }

        @Override
        public void onComplete()
        {
            got.add("done");
        }

        @Override
        public void onSubscribe(Disposable d)
        {
            up = d;
            // Fusion is requested inside onSubscribe, before any event arrives, so later values
            // come as onNext(null) plus poll; the granted mode is not checked.
            if (fuse)
                ((QueueDisposable<?>) d).requestFusion(QueueFuseable.ASYNC);
        }

        @Override
        public void onNext(T value)
        {
            try
            {
                // In fused mode a null onNext only signals that a value is ready, so the value
                // recorded is the one poll returns.
                got.add(value == null ? ((QueueDisposable<?>) up).poll() : value);
            }
            catch (Exception e)
            {
                // poll may throw a checked Exception, which onNext cannot declare, so it is
                // wrapped.
                throw new AssertionError(e);
            }
            if (disposeOnValue)
                up.dispose();
        }

        @Override
        public void onSuccess(T value)
        {
            got.add(value);
        }
    }

    /** A pass-through operator as a caller of BasicFuseableObserver writes one. */
    static class Relay<T> extends BasicFuseableObserver<T, T>
    {
        Relay(Observer<? super T> downstream)
        {
            super(downstream);
        }

        @Override
        public void onNext(T value)
        {
            // Once sourceMode is nonzero the upstream is fused, so only the null signal passes on
            // and the downstream pulls the value through poll.
            downstream.onNext(sourceMode != 0 ? null : value);
        }

        @Override
        public T poll() throws Exception
        {
            return queue.poll();
        }

        @Override
        public int requestFusion(int mode)
        {
            // The mode is passed upstream unless BOUNDARY is asked for, in which case 0 is
            // returned, as relayRefusesSecondUpstreamAndBoundaryFusion shows.
            return transitiveBoundaryFusion(mode);
        }
    }

    private final List<Throwable> unhandled = new ArrayList<>();

    @Before
    public void catchUnhandled()
    {
        // Errors RxJava cannot deliver go to this list instead of the default handler, so tests
        // can assert their count and causes.
        RxJavaPlugins.setErrorHandler(unhandled::add);
    }

    @After
    public void restore()
    {
        RxJavaPlugins.reset();
    }

    @Test
    public void relayFusesWithDeferredUpstream()
    {
        Rec<Integer> down = new Rec<>();
        down.fuse = true;
        Relay<Integer> relay = new Relay<>(down);
        // up targets the relay as its downstream, which makes it the relay's upstream.
        DeferredScalarDisposable<Integer> up = new DeferredScalarDisposable<>(relay);

        // The relay passes itself down to Rec, whose fuse flag asks for ASYNC through the relay to
        // up.
        relay.onSubscribe(up);
        assertSame(relay, down.up);
        assertEquals(QueueFuseable.ASYNC, relay.sourceMode);

        // complete sends onNext(null) through the relay; Rec then polls 5 from up through the
        // relay, which leaves the queue empty.
        up.complete(5);
        assertEquals(List.of(5, "done"), down.got);
        assertTrue(relay.isEmpty());

        relay.dispose();
        assertTrue(up.isDisposed());
    }

    @Test
    public void relayRefusesSecondUpstreamAndBoundaryFusion()
    {
        Rec<Integer> down = new Rec<>();
        Relay<Integer> relay = new Relay<>(down);
        DeferredScalarDisposable<Integer> first = new DeferredScalarDisposable<>(relay);
        DeferredScalarDisposable<Integer> second = new DeferredScalarDisposable<>(relay);
        relay.onSubscribe(first);

        // The refused second upstream is reported to the plugin handler, not downstream, so
        // unhandled grows by one.
        relay.onSubscribe(second);
        assertTrue(second.isDisposed());
        assertFalse(first.isDisposed());
        assertEquals(1, unhandled.size());

        // With BOUNDARY asked for there is no fusion, and sourceMode stays 0, so onNext passes
        // plain values.
        assertEquals(0, relay.requestFusion(QueueFuseable.ASYNC | QueueFuseable.BOUNDARY));
        assertEquals(0, relay.sourceMode);
    }

    @Test
    public void relayDeliversOneTerminalEvent()
    {
        Rec<Integer> down = new Rec<>();
        Relay<Integer> relay = new Relay<>(down);
        RuntimeException first = new RuntimeException("1");
        RuntimeException second = new RuntimeException("2");

        // Only the first terminal event reaches Rec. The second error goes to the handler wrapped
        // in UndeliverableException, and the later onComplete is dropped.
        relay.onError(first);
        relay.onError(second);
        relay.onComplete();
        assertEquals(List.of(first), down.got);
        assertEquals(1, unhandled.size());
        assertTrue(unhandled.get(0) instanceof UndeliverableException);
        assertSame(second, unhandled.get(0).getCause());
        assertThrows(UnsupportedOperationException.class, () -> relay.offer(1));
    }

    @Test
    public void relayFailDisposesUpstreamAndRethrowsFatal()
    {
        Rec<Integer> down = new Rec<>();
        Relay<Integer> relay = new Relay<>(down);
        DeferredScalarDisposable<Integer> up = new DeferredScalarDisposable<>(relay);
        relay.onSubscribe(up);
        RuntimeException err = new RuntimeException();

        // fail disposes the upstream and then forwards the error downstream.
        relay.fail(err);
        assertTrue(up.isDisposed());
        assertEquals(List.of(err), down.got);
        // A fatal error such as OutOfMemoryError is rethrown from fail instead of being forwarded.
        assertThrows(OutOfMemoryError.class, () -> relay.fail(new OutOfMemoryError()));
    }

    @Test
    public void deferredValueDeliveredOnce()
    {
        Rec<String> down = new Rec<>();
        DeferredScalarDisposable<String> d = new DeferredScalarDisposable<>(down);

        d.complete("x");
        // Once a value has completed the disposable, later complete calls, with or without a
        // value, do nothing.
        d.complete("y");
        d.complete();
        assertEquals(List.of("x", "done"), down.got);

        RuntimeException late = new RuntimeException();
        // An error after completion cannot be delivered, so it reaches the handler wrapped, with
        // the original as its cause.
        d.error(late);
        assertEquals(1, unhandled.size());
        assertSame(late, unhandled.get(0).getCause());
        assertThrows(UnsupportedOperationException.class, () -> d.offer("z"));
    }

    @Test
    public void deferredDisposedDuringValueSkipsCompletion()
    {
        Rec<String> down = new Rec<>();
        down.disposeOnValue = true;
        DeferredScalarDisposable<String> d = new DeferredScalarDisposable<>(down);
        // The test never subscribes, so up is set by hand for Rec to dispose through when the
        // value arrives.
        down.up = d;

        // Disposing inside onNext skips the completion that would follow, so only x is recorded.
        d.complete("x");
        d.complete("y");
        d.complete();
        assertTrue(d.isDisposed());
        assertEquals(List.of("x"), down.got);
    }

    @Test
    public void completionObserverDisposesItself()
    {
        // A terminal event marks the observer disposed even when nothing was subscribed.
        EmptyCompletableObserver done = new EmptyCompletableObserver();
        done.onComplete();
        assertTrue(done.isDisposed());

        EmptyCompletableObserver failed = new EmptyCompletableObserver();
        RuntimeException err = new RuntimeException();
        // The error is not swallowed; it reaches the handler as OnErrorNotImplementedException
        // with the original as its cause.
        failed.onError(err);
        assertTrue(failed.isDisposed());
        assertEquals(1, unhandled.size());
        assertTrue(unhandled.get(0) instanceof OnErrorNotImplementedException);
        assertSame(err, unhandled.get(0).getCause());

        EmptyCompletableObserver e = new EmptyCompletableObserver();
        DeferredScalarDisposable<Object> up = new DeferredScalarDisposable<>(null);
        DeferredScalarDisposable<Object> second = new DeferredScalarDisposable<>(null);
        e.onSubscribe(up);
        // The second upstream is disposed and reported, which brings the handler's count to two.
        e.onSubscribe(second);
        assertTrue(second.isDisposed());
        assertEquals(2, unhandled.size());
        e.dispose();
        assertTrue(up.isDisposed());
        assertTrue(e.isDisposed());
    }

    @Test
    public void singleForwardsAndStoresDisposable()
    {
        Rec<Integer> down = new Rec<>();
        DeferredScalarDisposable<Object> old = new DeferredScalarDisposable<>(null);
        AtomicReference<Disposable> ref = new AtomicReference<>(old);
        // f shares ref with its owner: onSubscribe swaps in the new disposable, and events go
        // straight to Rec.
        ResumeSingleObserver<Integer> f = new ResumeSingleObserver<>(ref, down);
        DeferredScalarDisposable<Object> d = new DeferredScalarDisposable<>(null);

        f.onSubscribe(d);
        assertSame(d, ref.get());
        assertFalse(old.isDisposed());
        RuntimeException err = new RuntimeException();
        f.onSuccess(7);
        f.onError(err);
        assertEquals(List.of(7, err), down.got);

        // This disposes d and leaves the DISPOSED marker in ref; a later onSubscribe finds the
        // marker, disposes late at once and keeps the marker.
        DisposableHelper.dispose(ref);
        DeferredScalarDisposable<Object> late = new DeferredScalarDisposable<>(null);
        f.onSubscribe(late);
        assertTrue(d.isDisposed());
        assertTrue(late.isDisposed());
        assertSame(DisposableHelper.DISPOSED, ref.get());
    }
}
