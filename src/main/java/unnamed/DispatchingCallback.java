/*
 * Routes many unrelated callback interfaces to one target object. In methods that switch on it,
 * kind picks the branch; the other methods ignore kind and cast target straight to the one type
 * they serve. The handlers cover camera shutdown, window insets, database helper creation,
 * activity and picker results, messages from web pages, camera images and IME content commits. The
 * target must have the type that the chosen branch casts to, or a ClassCastException follows. Only
 * the two final fields are held here; any state that changes lives in the targets, which the
 * handlers read and clear.
 */
package unnamed;
import com.google.common.util.concurrent.ListenableFuture;
import androidx.core.view.WindowInsetsCompat;
import kotlin.Result.Failure;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.impl.CameraInternal;
import androidx.camera.core.impl.CameraRepository;
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;

import ai.brironex.ui.bind.BindValueActivity;
import ai.brironex.ui.scan.ScanQRCodeActivity;
import ai.brironex.ui.web.WebViewActivity;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.widget.AppCompatEditText;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class DispatchingCallback implements OpenHelperFactory, ReleaseCallback, OnApplyWindowInsetsListener, ResultConsumer, CameraStateListener, ImageListener, Transformer2, InputConnectionCreator, ValueMapper {
    /**
     * Picks the branch in the switching methods; a value that a switch does not list falls to its
     * default branch.
     */
    public final int kind;
    /**
     * The object the callback acts on; the type it must have depends on kind and on which
     * interface method is called.
     */
    public final Object target;

    public DispatchingCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Clears pending scheduled work, starts or reuses a deinit task and releases every open
     * camera. When deinit completes, completer is passed on through the holder's executor. The
     * returned string only labels the operation.
     */
    @Override
    public Object shutdown(Completer completer) {
        CameraHolder holder = (CameraHolder) this.target;
        holder.scheduler.clear();
        CameraRepository repo = holder.repo;
        ListenableFuture deinitTask;
        // All repository bookkeeping happens under repo.lock, so concurrent shutdowns see a single
        // deinit task and a single camera map.
        synchronized (repo.lock) {
            boolean empty = repo.cameras.isEmpty();
            deinitTask = repo.deinitTask;
            // With no cameras there is nothing to release; an existing deinit task is still
            // reused, and otherwise the completed EMPTY task is used.
            if (empty) {
                if (deinitTask == null) {
                    deinitTask = CompletedTask.EMPTY;
                }
            } else {
                // The deinit task is created only once; a later shutdown while cameras remain
                // reuses it.
                if (deinitTask == null) {
                    Completer deinitCompleter = new Completer();
                    deinitCompleter.cancellationFuture = new SettableTask();
                    WorkContinuationRef ref = new WorkContinuationRef(deinitCompleter);
                    deinitTask = ref;
                    deinitCompleter.future = ref;
                    deinitCompleter.tag = HashUtils.class;
                    try {
                        // Java monitors are reentrant, so taking repo.lock again here does not
                        // deadlock.
                        synchronized (repo.lock) {
                            repo.completer = deinitCompleter;
                        }
                        deinitCompleter.tag = "CameraRepository-deinit";
                    } catch (Exception error) {
                        ref.setException(error);
                    }
                    repo.deinitTask = ref;
                }
                // Cameras are recorded in closing before release starts, and each release gets a
                // listener, run directly, that holds the repository and that camera.
                repo.closing.addAll(repo.cameras.values());
                for (CameraInternal camera : (Collection<CameraInternal>) repo.cameras.values()) {
                    camera.release().addListener(new DispatchRunnable2(repo, 12, camera), SharedFactories.directExecutor());
                }
                // With the map cleared, a second shutdown finds no cameras and takes the empty
                // branch.
                repo.cameras.clear();
            }
        }
        // Registered outside the lock; once deinit finishes, completer is handed on through the
        // holder's executor.
        deinitTask.addListener(new DispatchRunnable2(holder, 13, completer), holder.executor);
        return "CameraX shutdownInternal";
    }

    /**
     * Applies window insets for the target that kind selects. The getClass calls act as null
     * checks: a null argument throws NullPointerException.
     */
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        switch (this.kind) {
            // Case 3 (DesktopPdfFragment's status panel) is a lambda in its onCreateView.
            case 15:
                // Pads the renderer only while insetsEnabled is set, but returns CONSUMED instead
                // of the incoming insets even when no padding was applied.
                ThumbnailRenderer p07 = (ThumbnailRenderer) this.target;
                view.getClass();
                if (p07.insetsEnabled) {
                    InsetsItem itemNav = insets.impl.getInsets(135);
                    itemNav.getClass();
                    p07.applyPadding(itemNav.left, itemNav.top, itemNav.right, itemNav.bottom);
                }
                return WindowInsetsCompat.CONSUMED;
            case 17:
                // The dialog sizes itself from the full insets, which are then passed on
                // unchanged.
                ContainerSheetDialog sheetDialog = (ContainerSheetDialog) this.target;
                view.getClass();
                sheetDialog.adjustHeight(insets);
                return insets;
            default:
                // Copies the chosen inset edges into a new InsetsItem for the receiver and returns
                // the insets untouched.
                InsetsReceiver receiver = (InsetsReceiver) this.target;
                view.getClass();
                InsetsItem item = insets.impl.getInsets(8);
                receiver.setInsets(InsetsItem.of(item.left, item.top, item.right, item.bottom));
                return insets;
        }
    }

    /**
     * Builds a database open helper from the name and callback in the configuration. A null
     * callback throws; a null or empty name is reported as invalid and yields null instead of a
     * helper.
     */
    @Override
    public OpenHelper createOpenHelper(ChipSelectionState dcb) {
        Context context = (Context) this.target;
        String dbName = (String) dcb.name;
        OpenHelperCallback callback = (OpenHelperCallback) dcb.callback;
        callback.getClass();
        if (dbName == null || dbName.length() == 0) {
            Logger2.reportInvalidArgument("Must set a non-null database name to a configuration that uses the no backup directory.");
            return null;
        }
        return new DeferredSqliteOpenHelper(context, dbName, callback, true, true);
    }

    /**
     * Delegates to the wrapped adapter; the adapter's result must be a ListenableFuture or the cast
     * fails.
     */
    @Override
    public ListenableFuture apply(Object target) {
        return (ListenableFuture) ((CallbackAdapter) this.target).invoke(target);
    }

    /**
     * Delivers an activity or picker result to the target that kind selects.
     */
    @Override
    public void onResult(Object result) {
        switch (this.kind) {
            case 0:
                BindValueActivity.onScanResult((BindValueActivity) this.target, (BindScanResult) result);
                return;
            case 5:
                // The pending action is taken and cleared first, so a repeated result cannot run
                // it twice.
                TaggedHelper holder = (TaggedHelper) this.target;
                ActivityResult res = (ActivityResult) result;
                ActionCallback pending = (ActionCallback) holder.primary;
                holder.primary = null;
                if (pending != null) {
                    Uri uri = null;
                    Intent intent = res.mData;
                    if (intent != null) {
                        Uri data = intent.getData();
                        if (data != null) {
                            // Only result code -1 (Activity.RESULT_OK) with a data URI counts.
                            // Anything else, including a missing intent, cancels the action.
                            if (res.mResultCode == -1) {
                                uri = data;
                            }
                        }
                    }
                    if (uri == null) {
                        pending.onCancelled();
                        return;
                    }
                    // The export work runs on its own named thread, not on the thread that
                    // delivers the result.
                    ActionDispatcher r = new ActionDispatcher(holder, pending, uri, 3);
                    Thread g = new WorkerThread(r);
                    g.setName("file-export");
                    g.start();
                    return;
                }
                return;
            case 6:
                FileInfoResolver resolver = (FileInfoResolver) this.target;
                List col = (List) result;
                col.getClass();
                // Empty lists are dropped. A non-empty list is cut with take(10, ...) before it
                // reaches the listener, unlike the kind 8 branch, which forwards the whole list.
                if (!col.isEmpty()) {
                    List firstItems = CollectionUtils.take(10, col);
                    Action1 motion = resolver.listener;
                    if (motion != null) {
                        motion.invoke(firstItems);
                        return;
                    }
                    return;
                }
                return;
            case 8:
                DateFormatter format = (DateFormatter) this.target;
                List list = (List) result;
                list.getClass();
                if (!list.isEmpty()) {
                    Action1 p03 = format.listener;
                    if (p03 != null) {
                        p03.invoke(list);
                        return;
                    }
                    return;
                }
                return;
            case 16:
                RecordingPlayer recorder = (RecordingPlayer) this.target;
                Uri uri = (Uri) result;
                // The recording file is read and cleared together, so only the first result for a
                // recording launches the SuspendTask with that URI and file; later results find no
                // file and do nothing.
                File file = recorder.recordingFile;
                recorder.recordingFile = null;
                if (file != null) {
                    CoroutineLauncher.launch(ObjectUtils.scopeOf(recorder.activity), null, null, new SuspendTask(uri, recorder, file, null, 4), 3);
                    return;
                }
                return;
            case 20:
                ScanQRCodeActivity.onImagePicked((ScanQRCodeActivity) this.target, (Uri) result);
                return;
            default:
                WebViewActivity.onFileChooserResult((WebViewActivity) this.target, (ActivityResult) result);
                return;
        }
    }

    /**
     * Handles a message from a WebView page: observer supplies the text, url gives its source, and
     * loaded gates most branches.
     */
    @Override
    public void onPageRequest(WebView view, MemoryCache observer, Uri url, boolean loaded, ResponseInfo mime) {
        switch (this.kind) {
            case 4:
                WebMessageHandler callback = (WebMessageHandler) this.target;
                view.getClass();
                url.getClass();
                mime.getClass();
                // Messages without data are dropped; the loaded flag and the URL string are passed
                // along with the text.
                String message = observer.getData();
                if (message != null) {
                    Boolean bool = loaded;
                    String urlStr = url.toString();
                    urlStr.getClass();
                    callback.invoke(message, bool, urlStr);
                    return;
                }
                return;
            // Kind 18 (the recording setup page's messages) is SetupMessageListener.
            // Kind 14 (the presentation reader's progress) and the enterprise viewer's bridge messages
            // (kind 19, the default here) are MessageListenerAdapter.
            default:
                return;
        }
    }

    /**
     * Receives a camera image event for the target that kind selects.
     */
    @Override
    public void onImage(ImageReference result) {
        switch (this.kind) {
            case 13:
                PendingImageHandler p0 = (PendingImageHandler) this.target;
                // pendingCount is raised under the lock before processing, so it already counts
                // this image while processImage runs.
                synchronized (p0.lock) {
                    p0.pendingCount++;
                }
                p0.processImage(result);
                return;
            default:
                ZslControl zsl = (ZslControl) this.target;
                zsl.getClass();
                try {
                    // Only the latest image is taken and queued, and a null means none is
                    // available. An IllegalStateException from the reader is logged and the frame
                    // is skipped.
                    ImageProxy image = result.acquireLatestImage();
                    if (image != null) {
                        zsl.imageQueue.enqueue(image);
                        return;
                    }
                    return;
                } catch (IllegalStateException exception) {
                    QrCodeHelper.logError("ZslControlImpl", "Failed to acquire latest image IllegalStateException = " + exception.getMessage());
                    return;
                }
        }
    }

    /**
     * Forwards the event unchanged; kind is not used here.
     */
    @Override
    public void onCameraState(CameraStatusEvent status) {
        ((CameraStateListener) this.target).onCameraState(status);
    }

    /**
     * Commits IME content into the edit text and returns whether the content was accepted.
     */
    public boolean onCreateInputConnection(InputContentHolder value, int destination, Bundle options) {
        AppCompatEditText editText = (AppCompatEditText) this.target;
        // On API 25 and later, when the lowest bit of destination is set, read permission is
        // requested first; if that fails, the error is logged and the content is refused.
        if (Build.VERSION.SDK_INT >= 25 && (destination & 1) != 0) {
            try {
                ((InputContentImpl) value.info).requestPermission();
            } catch (Exception error) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", error);
                return false;
            }
            Object partner = ((InputContentImpl) value.info).getContentInfo();
            // The caller's bundle is copied before the content info is added, so the caller's
            // bundle is not modified.
            options = options == null ? new Bundle() : new Bundle(options);
            options.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", (Parcelable) partner);
        }
        InputContentImpl info = (InputContentImpl) value.info;
        // The content becomes a single-item ClipData built from the description and the content
        // URI.
        ClipData session = new ClipData(info.getDescription(), new ClipData.Item(info.getContentUri()));
        ClipBuilder scope;
        // API 31 and later use the platform builder; older versions fill the legacy builder's
        // fields directly.
        if (Build.VERSION.SDK_INT >= 31) {
            scope = new PlatformClipBuilder(session, 2);
        } else {
            LegacyClipBuilder legacy = new LegacyClipBuilder();
            scope = legacy;
            legacy.clip = session;
            legacy.source = 2;
        }
        scope.setLinkUri(info.getLinkUri());
        scope.setExtras(options);
        // A non-null return from receiveContent is reported as a refusal.
        return TagStore.receiveContent(editText, scope.build()) == null;
    }
}
