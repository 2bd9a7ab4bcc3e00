/*
 * Releases surfaces when a surface request or output finishes, chosen by kind. Kind 0 frees a
 * Surface and its SurfaceTexture. Other kinds close an OutputSurface and, if a processor had
 * mapped it to a Surface, release that Surface through the processor's GL renderer.
 */
package unnamed;
import androidx.camera.core.processing.concurrent.DualSurfaceProcessor;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public final class SurfaceCleanupConsumer implements ValueConsumer {
    public final int kind;
    public final Object texture;
    public final Object surface;

    /**
     * The first argument is stored as surface and the second as texture. For kinds 1 and up they
     * hold the processor and the OutputSurface.
     */
    public SurfaceCleanupConsumer(Object obj, int i, Object obj2) {
        this.kind = i;
        this.surface = obj;
        this.texture = obj2;
    }


    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                Surface surface2 = (Surface) this.surface;
                SurfaceTexture surfaceTexture = (SurfaceTexture) this.texture;
                SurfaceRequestResult result = (SurfaceRequestResult) obj;
                // The result value is not inspected; both objects are released whatever the
                // outcome.
                surface2.release();
                surfaceTexture.release();
                return;
            case 1:
                SingleSurfaceProcessor processor = (SingleSurfaceProcessor) this.surface;
                OutputSurface output = (OutputSurface) this.texture;
                SurfaceOutputEvent surfaceOutputEvent = (SurfaceOutputEvent) obj;
                output.close();
                // Removing the map entry means a second event for the same output finds nothing
                // and skips the renderer.
                Surface surfaceRemove = (Surface) processor.outputSurfaces.remove(output);
                if (surfaceRemove != null) {
                    removeSurface(processor.renderer, surfaceRemove);
                    return;
                }
                return;
            default:
                DualSurfaceProcessor dualProcessor = (DualSurfaceProcessor) this.surface;
                OutputSurface output2 = (OutputSurface) this.texture;
                SurfaceOutputEvent surfaceOutputEvent2 = (SurfaceOutputEvent) obj;
                output2.close();
                Surface surfaceRemove2 = (Surface) dualProcessor.outputSurfaces.remove(output2);
                if (surfaceRemove2 != null) {
                    removeSurface(dualProcessor.renderer, surfaceRemove2);
                    return;
                }
                return;
        }
    }

    /**
     * Requires an initialized renderer and a call on its GL thread. releaseOutputSurface is
     * reached only after both checks pass.
     */
    private final void removeSurface(GlRenderer renderer, Surface surface) {
        GlChecks.checkInitialized(renderer.initialized, true);
        GlChecks.checkGlThread(renderer.glThread);
        renderer.releaseOutputSurface(surface, true);
    }
}
