/*
 * Cleans up one output surface once its result arrives. It clears the listener and executor,
 * releases the SurfaceTexture and the Surface, and tells the processor that one fewer output is
 * active.
 */
package unnamed;
import androidx.camera.core.SurfaceProcessor;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public final class SurfaceReleaser implements ResultConsumer {
    public final SurfaceProcessor owner;
    public final SurfaceOutputState holder;
    public final SurfaceTexture texture;
    public final Surface surface;

    public SurfaceReleaser(SurfaceProcessor owner, SurfaceOutputState holder, SurfaceTexture surfaceTexture, Surface surface) {
        this.owner = owner;
        this.holder = holder;
        this.texture = surfaceTexture;
        this.surface = surface;
    }

    @Override // unnamed.ResultConsumer
    public final void accept(Object event) {
        SurfaceProcessor processor = this.owner;
        SurfaceOutputState state = this.holder;
        SurfaceTexture surfaceTexture = this.texture;
        Surface outputSurface = this.surface;
        SurfaceResult result = (SurfaceResult) event;
        // Both fields are cleared under the state's lock, so other code holding that lock never
        // sees one field cleared without the other.
        synchronized (state.lock) {
            state.listener = null;
            state.listenerExecutor = null;
        }

        surfaceTexture.setOnFrameAvailableListener(null);
        surfaceTexture.release();
        outputSurface.release();
        // The count is lowered before releaseIfIdle so the idle check already counts this output
        // as gone.
        processor.activeOutputs--;
        processor.releaseIfIdle();
    }
}
