/*
 * Runnable that runs one camera-session callback, chosen by kind; session owns the registry and
 * the callback, and otherSession is the argument handed to them. Kind 0 handles closing. Any other
 * kind forwards otherSession to the state callback's dispatchSession.
 */
package unnamed;

import java.util.LinkedHashSet;
import java.util.Objects;

public final class SyncCloseTask implements Runnable {
    public final int kind;
    public final SurfaceSession session;
    public final SurfaceSession otherSession;

    public SyncCloseTask(SurfaceSession surfaceSession, SurfaceSession surfaceSession2, int i) {
        this.kind = i;
        this.session = surfaceSession;
        this.otherSession = surfaceSession2;
    }

    @Override
    public final void run() {
        int i = this.kind;
        SurfaceSession surfaceSession = this.otherSession;
        SurfaceSession surfaceSession2 = this.session;
        switch (i) {
            case 0:
                SessionRegistry sessionRegistry = surfaceSession2.registry;
                // Both sets are cleared under the registry lock, so the session is out of both
                // before any callback below runs.
                synchronized (sessionRegistry.lock) {
                    ((LinkedHashSet) sessionRegistry.activeSessions).remove(surfaceSession2);
                    ((LinkedHashSet) sessionRegistry.closingSessions).remove(surfaceSession2);
                }
                surfaceSession2.onSessionFinished(surfaceSession);
                if (surfaceSession2.captureSession != null) {
                    Objects.requireNonNull(surfaceSession2.stateCallback);
                    surfaceSession2.stateCallback.onClosed(surfaceSession);
                    return;
                }
                // The three inserts at position 0 run in reverse order, producing "[" + session +
                // "] " followed by the message.
                StringBuilder sb = new StringBuilder("Cannot call onClosed() when the CameraCaptureSession is not correctly configured.");
                sb.insert(0, "] ");
                sb.insert(0, surfaceSession2);
                sb.insert(0, "[");
                QrCodeHelper.logWarning("SyncCaptureSessionBase", sb.toString());
                return;
            default:
                // requireNonNull throws NullPointerException here if no state callback is set.
                Objects.requireNonNull(surfaceSession2.stateCallback);
                surfaceSession2.stateCallback.dispatchSession(surfaceSession);
                return;
        }
    }
}
