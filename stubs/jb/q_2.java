// Stand-in for the reactive-streams library's observer (not served by any registry): a = error, b = completion, c = subscription, e = value.
package jb;

public interface q_2<T>
{
    void a(Throwable t);

    void b();

    void c(mb.b_2 d);

    void e(T value);
}
