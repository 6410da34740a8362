// Stand-in for the reactive-streams library's completion observer (not served by any registry): a = error, b = completion, c = subscription.
package jb;

public interface c_2
{
    void a(Throwable t);

    void b();

    void c(mb.b_2 d);
}
