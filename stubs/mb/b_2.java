// Stand-in for the reactive-streams library's disposable (not served by any registry): m() disposes, j() tells whether disposed.
package mb;

public interface b_2
{
    boolean j();

    void m();
}
