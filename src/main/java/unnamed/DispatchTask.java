/*
 * Runnable that performs one of several callbacks, chosen by kind, on two stored objects. first is
 * usually the receiver and second the argument. Each case casts both to the types it expects, so a
 * kind that does not match the objects fails with a ClassCastException when run.
 */
package unnamed;

import ai.brironex.ui.editor.NativeBridge;
import ai.brironex.ui.editor.NoteEditorActivity;
import ai.brironex.ui.scan.ScanQRCodeActivity;

import android.content.Context;
import android.graphics.Typeface;
import android.media.ImageWriter;

import androidx.camera.view.PreviewView;
import androidx.profileinstaller.ProfileInstallerInitializer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * The argument order is first object, then kind, then second object.
     */
    public DispatchTask(Object obj, int i, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                NativeBridge.dispatchJson((NativeBridge) this.first, (JSONObject) this.second);
                return;
            case 1:
                NoteEditorActivity.applyText((NoteEditorActivity) this.first, (String) this.second);
                return;
            case 2:
                ((PreviewSurfaceController) this.first).onSurfaceRequested((SurfaceRequestInfo) this.second);
                return;
            case 3:
                ((PreviewView) ((PreviewViewHolder) this.first).view).getSurfaceProvider().onSurfaceRequested((androidx.camera.core.SurfaceRequest) this.second);
                return;
            case 4:
                TaskExecutor taskExecutor = (TaskExecutor) this.first;
                WorkId workId = (WorkId) this.second;
                // Tells every registered execution listener, while holding the executor's lock,
                // that this work id ran, always passing false as the second argument.
                synchronized (taskExecutor.lock) {
                    Iterator it = ((ArrayList) taskExecutor.executionListeners).iterator();
                    while (it.hasNext()) {
                        ((WorkExecutionListener) it.next()).onExecuted(workId, false);
                    }
                }
                return;
            case 5:
                ProfileInstallerInitializer.a((ProfileInstallerInitializer) this.first, (Context) this.second);
                return;
            case 6:
                ((FontCallbackHandler) this.first).onFontRetrieved((Typeface) this.second);
                return;
            case 7:
                ScanQRCodeActivity.onQrCodeScanned((ScanQRCodeActivity) this.first, (String) this.second);
                return;
            case 8:
                ScanQRCodeActivity.onCameraProviderReady((ScanQRCodeActivity) this.first, (CameraProviderHandle) this.second);
                return;
            case 9:
                SurfaceOutputSource outputSource = (SurfaceOutputSource) this.first;
                ((ValueConsumer) ((AtomicReference) this.second).get()).accept(new SurfaceEvent(outputSource));
                return;
            case 10:
                TexturePreviewImpl previewImpl = (TexturePreviewImpl) this.first;
                SurfaceRequestInfo request = (SurfaceRequestInfo) this.second;
                // Clears the stored request and surface only if the finished request is still the
                // current one, so a newer request is left in place.
                SurfaceRequestInfo currentRequest = previewImpl.surfaceRequest;
                if (currentRequest != null && currentRequest == request) {
                    previewImpl.surfaceRequest = null;
                    previewImpl.pendingSurface = null;
                }
                SurfaceReleaseListener releaseListener = previewImpl.releaseListener;
                // The release listener fires at most once, because it is cleared right after it is
                // called.
                if (releaseListener != null) {
                    releaseListener.onReleased();
                    previewImpl.releaseListener = null;
                    return;
                }
                return;
            case 11:
                LatchedTask latchedTask = (LatchedTask) this.first;
                CountDownLatch countDownLatch = (CountDownLatch) this.second;
                // The latch is counted down in finally, so threads waiting on it are released even
                // if the task throws.
                try {
                    latchedTask.run();
                    return;
                } finally {
                    countDownLatch.countDown();
                }
            case 12:
                RecordingSessionManager recordingSessionManager = (RecordingSessionManager) this.first;
                WorkToken workToken = (WorkToken) this.second;
                ((WorkStarter) recordingSessionManager.helper).stopWork(workToken, 3);
                return;
            case 13:
                Runnable runnable = (Runnable) this.first;
                SerialTaskQueue taskQueue = (SerialTaskQueue) this.second;
                // scheduleNext runs in finally, so the serial queue moves on to its next task even
                // when this one throws.
                try {
                    runnable.run();
                    return;
                } finally {
                    taskQueue.scheduleNext();
                }
            default:
                // Any kind outside 0 to 13 lands here. It cleans up the reprocess control, sets
                // the pair's flag to false and closes the image writer if one is present.
                ReprocessControl reprocessControl = (ReprocessControl) this.first;
                ObjectPair pair = (ObjectPair) this.second;
                reprocessControl.cleanUp();
                ((AtomicBoolean) pair.second).set(false);
                ImageWriter imageWriter = (ImageWriter) pair.first;
                if (imageWriter != null) {
                    imageWriter.close();
                    return;
                }
                return;
        }
    }
}
