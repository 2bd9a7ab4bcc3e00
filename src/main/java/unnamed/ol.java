package unnamed;

import java.util.ArrayList;
import java.util.Collection;

public interface ol extends wj, r42 {
    m71 a();

    zk h();

    void l(Collection elements);

    void m(ArrayList elements);

    ml q();

    /**
     * Always delegates to q(), so implementers supply only q().
     */
    @Override
    default ml b() {
        return this.q();
    }

    pu0 c();

    default void d(tk event) {
    }

    /**
     * True exactly when i() on the value from b() returns 0.
     */
    default boolean f() {
        return this.b().i() == 0;
    }

    default tk i() {
        return wk.a;
    }

    default void k(boolean active) {
    }

    default void n() {
    }

    default boolean o() {
        return true;
    }

    default void p(boolean paused) {
    }
}
