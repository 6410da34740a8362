// Stand-in for the reactive-streams library's single-value observer (not served by any registry): a = error, c = subscription, d = value.
package jb;

public interface t_2<T>
{
    void a(Throwable t);

    void c(mb.b_2 d);

    void d(T value);
}
