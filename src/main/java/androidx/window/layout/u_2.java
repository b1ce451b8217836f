/*
 * Forwards each value passed to accept, unchanged, to the wrapped lb.d_2.
 */
package androidx.window.layout;

public final class u_2 implements o0.a_2 {
    public final lb.d_2 a;

    public u_2(lb.d_2 a) {
        this.a = a;
    }

    @Override
    public final void accept(Object info) {
        this.a.a(info);
    }
}
