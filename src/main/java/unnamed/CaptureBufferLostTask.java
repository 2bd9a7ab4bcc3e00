/*
 * Runnable that carries the arguments of a lost camera capture buffer. When run, it passes them
 * unchanged to onCaptureBufferLost on the CaptureCallback stored in the holder. Because every
 * value is held in a final field, the task can run later on any executor.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.view.Surface;

public final class CaptureBufferLostTask implements Runnable {
    public final CaptureCallbackHolder holder;
    public final CameraCaptureSession session;
    public final CaptureRequest request;
    public final Surface surface;
    public final long frameNumber;

    public CaptureBufferLostTask(CaptureCallbackHolder holder, CameraCaptureSession cameraCaptureSession, CaptureRequest captureRequest, Surface surface, long j) {
        this.holder = holder;
        this.session = cameraCaptureSession;
        this.request = captureRequest;
        this.surface = surface;
        this.frameNumber = j;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ((CameraCaptureSession.CaptureCallback) this.holder.callback).onCaptureBufferLost(this.session, this.request, this.surface, this.frameNumber);
    }
}
