// Stand-in for the reactive-streams library's base of tb.d_2 (not served by any registry): an AtomicInteger state that is a queue-disposable whose offer is unsupported.
package tb;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class b_2<T> extends AtomicInteger implements sb.e_2<T>
{
    @Override
    public final boolean offer(T value)
    {
        throw new UnsupportedOperationException("Should not be called!");
    }
}
