// Stand-in for the reactive-streams library's fuseable queue (not served by any registry): s(mode) requests fusion and returns the granted mode, 0 for none.
package sb;

public interface f_2<T>
{
    boolean offer(T value);

    T poll() throws Exception;

    boolean isEmpty();

    void clear();

    int s(int mode);
}
