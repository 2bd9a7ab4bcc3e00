/*
 * A cleanup callback for one surface. When its result arrives, it removes the frame listener,
 * releases the SurfaceTexture and its Surface, decrements the renderer's open surface count and
 * notifies the renderer.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public final class SurfaceCleanupConsumer2 implements ObjectConsumer {
   public final SurfaceRenderer owner;
   public final SurfaceTexture surfaceTexture;
   public final Surface surface;

   public SurfaceCleanupConsumer2(SurfaceRenderer owner, SurfaceTexture surfaceTexture, Surface surface) {
      this.owner = owner;
      this.surfaceTexture = surfaceTexture;
      this.surface = surface;
   }

   @Override
   public final void accept(Object arg) {
      SurfaceResult result = (SurfaceResult)arg;
      SurfaceTexture texture = this.surfaceTexture;
      // The listener is removed before release, so no frame callback reaches a released texture.
      texture.setOnFrameAvailableListener(null);
      texture.release();
      this.surface.release();
      SurfaceRenderer renderer = this.owner;
      --renderer.openSurfaceCount;
      renderer.onSurfaceReleased();
   }
}
