/*
 * A camera interface that extends Camera and UseCase.StateChangeCallback. b delegates to q, i
 * returns wk.a, o returns true, and d, k, n and p do nothing by default, so implementers must
 * provide a, h, l, m, q and c.
 */
package unnamed;
import androidx.camera.core.Camera;
import androidx.camera.core.UseCase;
import androidx.camera.core.impl.Observable;
import androidx.camera.core.impl.CameraControlInternal;
import androidx.camera.core.impl.CameraInfoInternal;
import androidx.camera.core.impl.CameraConfig;

import java.util.ArrayList;
import java.util.Collection;

public interface ol extends Camera, UseCase.StateChangeCallback {
    Observable a();

    CameraControlInternal h();

    void l(Collection elements);

    void m(ArrayList elements);

    CameraInfoInternal q();

    @Override
    default CameraInfoInternal b() {
        return this.q();
    }

    pu0 c();

    default void d(CameraConfig event) {
    }

    /**
     * True only when the i() value of the camera info from b() is 0.
     */
    default boolean f() {
        return this.b().i() == 0;
    }

    default CameraConfig i() {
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
