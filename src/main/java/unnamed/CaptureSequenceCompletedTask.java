/*
 * Holds the arguments of a capture-sequence completion so they can be delivered later: run()
 * passes the session, sequence id and frame number to the holder's
 * CameraCaptureSession.CaptureCallback.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;

public final class CaptureSequenceCompletedTask implements Runnable {
    public final CaptureCallbackHolder holder;
    public final CameraCaptureSession session;
    public final int sequenceId;
    public final long frameNumber;

    public CaptureSequenceCompletedTask(CaptureCallbackHolder captureCallbackHolder, CameraCaptureSession cameraCaptureSession, int i, long j) {
        this.holder = captureCallbackHolder;
        this.session = cameraCaptureSession;
        this.sequenceId = i;
        this.frameNumber = j;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ((CameraCaptureSession.CaptureCallback) this.holder.callback).onCaptureSequenceCompleted(this.session, this.sequenceId, this.frameNumber);
    }
}
