/*
 * One Runnable class that serves many posted or scheduled actions: type selects the action and
 * target holds the object it acts on. run casts target to the class that type expects, so the pair
 * must always be created to match. Most cases delegate a single call. A few hold logic of their
 * own: draining a frame, releasing cameras, accepting loopback sockets, sending lifecycle events
 * and settling a side sheet.
 */
package unnamed;
import kotlinx.coroutines.Job;
import androidx.lifecycle.Lifecycle;
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;

import ai.brironex.ui.scan.ScanQRCodeActivity;
import ai.brironex.ui.viewer.ImageViewerActivity;
import ai.brironex.ui.viewer.VideoPlayerActivity;
import ai.brironex.ui.web.WebViewActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.net.Socket;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ScheduledFuture;

public final class DispatchRunnable implements Runnable {
    public final int type;
    public final Object target;

    public DispatchRunnable(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        // Any type above 18 falls to the default branch.
        switch (this.type) {
            case 0:
                ((ScheduledFuture) this.target).cancel(true);
                return;
            case 1:
                ((Completer) this.target).complete(null);
                return;
            case 2:
                FrameProcessor frameProcessor = (FrameProcessor) this.target;
                // Under the processor's lock the pending task is cleared first. A queued image is
                // taken and its field nulled before process runs, so one image is never handled
                // twice.
                synchronized (frameProcessor.lock) {
                    frameProcessor.pendingTask = null;
                    FrameImage pendingImage = frameProcessor.pendingImage;
                    if (pendingImage != null) {
                        frameProcessor.pendingImage = null;
                        frameProcessor.process(pendingImage);
                    }
                }
                return;
            case 3:
                ImageViewerActivity.hideToolbarIfHidden((ImageViewerActivity) this.target);
                return;
            case 4:
                CameraBinding cameraBinding = (CameraBinding) this.target;
                // After unbinding, the cameras for attachedKeys are removed, or every registered
                // camera when that set is null. Keys that are not registered are skipped.
                cameraBinding.unbindAll();
                CameraRegistry cameraRegistry = (CameraRegistry) cameraBinding.cameraManager;
                HashSet hashSet = (HashSet) cameraBinding.attachedKeys;
                Collection collection = null;
                synchronized (cameraRegistry.first) {
                    if (hashSet == null) {
                        collection = ((HashMap) cameraRegistry.second).keySet();
                    } else {
                        collection = hashSet;
                    }
                    Iterator iterator = collection.iterator();
                    while (iterator.hasNext()) {
                        CameraKey key = (CameraKey) iterator.next();
                        if (((HashMap) cameraRegistry.second).containsKey(key)) {
                            cameraRegistry.removeCamera((CameraEntry) ((HashMap) cameraRegistry.second).get(key));
                        }
                    }
                }
                return;
            case 5:
                Job task = (Job) this.target;
                if (task != null) {
                    task.cancel(null);
                }
                return;
            case 6:
                LoopbackServer server = (LoopbackServer) this.target;
                // Accepts connections until closed is set. An IOException from accept ends the
                // loop, while a handler failure is only logged and the socket is closed in every
                // case.
                while (!server.closed) {
                    try {
                        Socket socket = server.serverSocket.accept();
                        socket.getClass();
                        try {
                            server.handleConnection(socket);
                        } catch (IOException e) {
                            Logger4 logger4 = Logger4.INSTANCE;
                            StringBuilder sb = new StringBuilder();
                            sb.append("loopback_callback_failed: ");
                            sb.append(e.getMessage());
                            logger4.debug(sb.toString());
                        } finally {
                            try {
                                socket.close();
                            } catch (Throwable unused) {
                            }
                        }
                    } catch (IOException unused2) {
                        return;
                    }
                }
                return;
            case 7:
                MaterialButton.a((MaterialButton) this.target);
                return;
            case 8:
                ((DeferredAction) this.target).perform();
                return;
            case 9:
                AppLifecycleTracker tracker = (AppLifecycleTracker) this.target;
                LifecycleDispatcher dispatcher = tracker.registry;
                // ON_PAUSE is sent when no activity is resumed. ON_STOP follows only when none is
                // started and a pause has already been sent, so a stop never comes before a pause.
                if (tracker.resumedCount == 0) {
                    tracker.pauseSent = true;
                    dispatcher.handleEvent(Lifecycle.Event.ON_PAUSE);
                }
                if (tracker.startedCount == 0 && tracker.pauseSent) {
                    dispatcher.handleEvent(Lifecycle.Event.ON_STOP);
                    tracker.stopSent = true;
                    return;
                }
                return;
            case 10:
                ((UpdateTask) this.target).execute();
                return;
            // Kind 11 (the recording setup page timeout) is SetupTimeoutRunnable.
            case 12:
                ScanQRCodeActivity.updateScanOverlay((ScanQRCodeActivity) this.target);
                return;
            case 13:
                SideSheetSettler settler = (SideSheetSettler) this.target;
                // Clearing posted lets the next settle request be posted again. While dragging is
                // still settling the target state is dispatched again; otherwise, when h is 2,
                // targetState goes to w, and any other value does nothing.
                settler.posted = false;
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) settler.behavior;
                DragHelper dragHelper = sideSheetBehavior.i;
                if (dragHelper != null && dragHelper.isSettling()) {
                    settler.dispatch(settler.targetState);
                    return;
                } else if (sideSheetBehavior.h == 2) {
                    sideSheetBehavior.w(settler.targetState);
                    return;
                } else {
                    return;
                }
            case 14:
                AbstractMap abstractMap = (WorkerMap) ((WorkerHost) this.target).workers;
                // A null worker map skips the loop; otherwise every worker is stopped.
                if (abstractMap != null) {
                    Iterator it = abstractMap.values().iterator();
                    while (it.hasNext()) {
                        ((Worker2) it.next()).stop();
                    }
                    return;
                }
                return;
            case 15:
                ((StateChecker) this.target).check();
                return;
            case 16:
                ((TaskRunner) this.target).runNext();
                return;
            case 17:
                ((TextInputLayout) this.target).H.requestLayout();
                return;
            case 18:
                VideoPlayerActivity.onDelayedAction((VideoPlayerActivity) this.target);
                return;
            default:
                WebViewActivity.onHideAnimationEnd((WebViewActivity) this.target);
                return;
        }
    }
}
