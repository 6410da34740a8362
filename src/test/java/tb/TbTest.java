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

import jb.q_2;
import jb.t_2;

public class TbTest
{
    /** Records what an observer receives; in fused mode it polls its upstream on e(null). */
    static class Rec<T> implements q_2<T>, t_2<T>
    {
        final List<Object> got = new ArrayList<>();
        mb.b_2 up;
        boolean fuse;
        boolean disposeOnValue;

        @Override
        public void a(Throwable t)
        {
            got.add(t);
        }

        @Override
        public void b()
        {
            got.add("done");
        }

        @Override
        public void c(mb.b_2 d)
        {
            up = d;
            if (fuse)
                ((sb.e_2<?>) d).s(2);
        }

        @Override
        public void e(T value)
        {
            try
            {
                got.add(value == null ? ((sb.e_2<?>) up).poll() : value);
            }
            catch (Exception e)
            {
                throw new AssertionError(e);
            }
            if (disposeOnValue)
                up.m();
        }

        @Override
        public void d(T value)
        {
            got.add(value);
        }
    }

    /** A pass-through operator as a caller of a_2 writes one. */
    static class Relay<T> extends a_2<T, T>
    {
        Relay(q_2<? super T> m)
        {
            super(m);
        }

        @Override
        public void e(T value)
        {
            m.e(q != 0 ? null : value);
        }

        @Override
        public T poll() throws Exception
        {
            return o.poll();
        }

        @Override
        public int s(int mode)
        {
            return h(mode);
        }
    }

    private final List<Throwable> unhandled = new ArrayList<>();
    private Thread.UncaughtExceptionHandler saved;

    @Before
    public void catchUnhandled()
    {
        saved = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((th, e) -> unhandled.add(e));
    }

    @After
    public void restore()
    {
        Thread.currentThread().setUncaughtExceptionHandler(saved);
    }

    @Test
    public void relayFusesWithDeferredUpstream()
    {
        Rec<Integer> down = new Rec<>();
        down.fuse = true;
        Relay<Integer> relay = new Relay<>(down);
        d_2<Integer> up = new d_2<>(relay);

        relay.c(up);
        assertSame(relay, down.up);
        assertEquals(2, relay.q);

        up.g(5);
        assertEquals(List.of(5, "done"), down.got);
        assertTrue(relay.isEmpty());

        relay.m();
        assertTrue(up.j());
    }

    @Test
    public void relayRefusesSecondUpstreamAndBoundaryFusion()
    {
        Rec<Integer> down = new Rec<>();
        Relay<Integer> relay = new Relay<>(down);
        d_2<Integer> first = new d_2<>(relay);
        d_2<Integer> second = new d_2<>(relay);
        relay.c(first);

        relay.c(second);
        assertTrue(second.j());
        assertFalse(first.j());
        assertEquals(1, unhandled.size());

        assertEquals(0, relay.s(2 | 4));
        assertEquals(0, relay.q);
    }

    @Test
    public void relayDeliversOneTerminalEvent()
    {
        Rec<Integer> down = new Rec<>();
        Relay<Integer> relay = new Relay<>(down);
        RuntimeException first = new RuntimeException("1");
        RuntimeException second = new RuntimeException("2");

        relay.a(first);
        relay.a(second);
        relay.b();
        assertEquals(List.of(first), down.got);
        assertEquals(List.of(second), unhandled);
        assertThrows(UnsupportedOperationException.class, () -> relay.offer(1));
    }

    @Test
    public void relayFailDisposesUpstreamAndRethrowsFatal()
    {
        Rec<Integer> down = new Rec<>();
        Relay<Integer> relay = new Relay<>(down);
        d_2<Integer> up = new d_2<>(relay);
        relay.c(up);
        RuntimeException err = new RuntimeException();

        relay.g(err);
        assertTrue(up.j());
        assertEquals(List.of(err), down.got);
        assertThrows(OutOfMemoryError.class, () -> relay.g(new OutOfMemoryError()));
    }

    @Test
    public void deferredValueDeliveredOnce()
    {
        Rec<String> down = new Rec<>();
        d_2<String> d = new d_2<>(down);

        d.g("x");
        d.g("y");
        d.f();
        assertEquals(List.of("x", "done"), down.got);

        RuntimeException late = new RuntimeException();
        d.h(late);
        assertEquals(List.of(late), unhandled);
        assertThrows(UnsupportedOperationException.class, () -> d.offer("z"));
    }

    @Test
    public void deferredDisposedDuringValueSkipsCompletion()
    {
        Rec<String> down = new Rec<>();
        down.disposeOnValue = true;
        d_2<String> d = new d_2<>(down);
        down.up = d;

        d.g("x");
        d.g("y");
        d.f();
        assertTrue(d.j());
        assertEquals(List.of("x"), down.got);
    }

    @Test
    public void completionObserverDisposesItself()
    {
        e_2 done = new e_2();
        done.b();
        assertTrue(done.j());

        e_2 failed = new e_2();
        RuntimeException err = new RuntimeException();
        failed.a(err);
        assertTrue(failed.j());
        assertEquals(1, unhandled.size());
        assertTrue(unhandled.get(0) instanceof nb.d_2);
        assertSame(err, unhandled.get(0).getCause());

        e_2 e = new e_2();
        d_2<Object> up = new d_2<>(null);
        d_2<Object> second = new d_2<>(null);
        e.c(up);
        e.c(second);
        assertTrue(second.j());
        assertEquals(2, unhandled.size());
        e.m();
        assertTrue(up.j());
        assertTrue(e.j());
    }

    @Test
    public void singleForwardsAndStoresDisposable()
    {
        Rec<Integer> down = new Rec<>();
        d_2<Object> old = new d_2<>(null);
        AtomicReference<mb.b_2> ref = new AtomicReference<>(old);
        f_2<Integer> f = new f_2<>(ref, down);
        d_2<Object> d = new d_2<>(null);

        f.c(d);
        assertSame(d, ref.get());
        assertFalse(old.j());
        RuntimeException err = new RuntimeException();
        f.d(7);
        f.a(err);
        assertEquals(List.of(7, err), down.got);

        qb.b_2.b(ref);
        d_2<Object> late = new d_2<>(null);
        f.c(late);
        assertTrue(d.j());
        assertTrue(late.j());
        assertSame(qb.b_2.DISPOSED, ref.get());
    }
}
