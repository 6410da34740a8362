// Stand-in for the reactive-streams library's fuseable queue that is also a disposable (not served by any registry).
package sb;

public interface e_2<T> extends f_2<T>, mb.b_2
{
}
