/*
 * Packs one of about thirty small deferred actions into a Runnable so it can be handed to an
 * executor, a handler or a view post. The constructor stores a case number and up to two operands.
 * run() switches on that number, casts the operands to the types that case expects and performs
 * the action. The cases share no state with each other: each reaches only into the objects it is
 * given, such as camera sessions, surface renderers, bottom-sheet views, fragment operations or
 * adapters. Operands must have the types their case expects or run() throws ClassCastException,
 * and any number outside 0 to 28 runs the default case.
 */
package unnamed;
import com.google.android.material.R;
import androidx.camera.core.processing.util.GLUtils;
import androidx.fragment.app.FragmentTransitionImpl;
import androidx.camera.core.impl.CameraCaptureCallback;
import androidx.camera.core.impl.DeferrableSurface;
import kotlin.ranges.IntRange;
import kotlin.ranges.IntProgression;
import androidx.camera.core.impl.SurfaceConfig;
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.TotalCaptureResult;
import android.os.BaseBundle;
import android.text.Layout;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.pdf.view.annotation.colorpalette.ColorPaletteView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

public final class DispatchRunnable2 implements Runnable {
    /**
     * Selects the branch of run() that executes; 0 to 28 have their own cases and every other
     * value falls to the default.
     */
    public final int type;

    /**
     * First operand, cast per case; for case 19 this is the View, because the constructor's eq0
     * argument is not stored.
     */
    public final Object first;
    public final Object second;

    @Override
    public final void run() {
        // Shared locals: i is the loop index for case 9, z is the flag computed in case 2 and view
        // is the scroll parent found in case 24.
        int i = 0;
        boolean z = true;
        ScrollView view = null;
        switch (this.type) {
            case 0:
                Entry entry = (Entry) this.first;
                ((EntryConsumer) this.second).accept(entry);
                return;
            case 1:
                Releasable releasable = (Releasable) this.first;
                Runnable runnable = (Runnable) this.second;
                // The finally block releases the Releasable even when the Runnable throws, so
                // release happens on every run whether or not the action completes.
                try {
                    runnable.run();
                } finally {
                    releasable.release();
                }
                return;
            case 2:
                Host bottomSheetDialog = (SheetDialog) this.first;
                SheetFragment bottomSheetFragment = (SheetFragment) this.second;
                FrameLayout frameLayout = (FrameLayout) bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                // Without the sheet container there is nothing to size or style, so the case
                // returns silently.
                if (frameLayout != null) {
                    BottomSheetBehavior from = BottomSheetBehavior.from(frameLayout);
                    DisplayMetrics displayMetrics = bottomSheetFragment.getResources().getDisplayMetrics();
                    BaseBundle arguments = bottomSheetFragment.getArguments();
                    // Missing arguments count as the fit-content option being off.
                    boolean z2 = arguments != null && arguments.getBoolean("arg_fit_content");
                    if (!z2) {
                        int i2 = displayMetrics.heightPixels;
                        ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
                        // Sheet height is a fraction of the screen height: with heightPixels 2000
                        // and maxHeightRatio 0.9 the height is 1800, and with peekHeightRatio 0.5
                        // the value passed to setPeekHeight is 1000.
                        layoutParams.height = (int) (i2 * bottomSheetFragment.maxHeightRatio);
                        frameLayout.setLayoutParams(layoutParams);
                        from.setPeekHeight((int) (i2 * bottomSheetFragment.peekHeightRatio));
                    }
                    // cornerRadius is in density-independent units, so 16 at density 2.5 becomes
                    // 40 pixels.
                    float f = bottomSheetFragment.cornerRadius * displayMetrics.density;
                    int backgroundColor = bottomSheetFragment.backgroundColor;
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setColor(backgroundColor);
                    // Only the top corners are rounded.
                    gradientDrawable.setCornerRadii(new float[]{f, f, f, f, 0.0f, 0.0f, 0.0f, 0.0f});
                    frameLayout.setBackground(gradientDrawable);
                    // z stays true when fit-content is on or the two ratios are equal, and becomes
                    // false only when fixed ratios differ, e.g. 0.9 and 0.5.
                    if (!z2 && bottomSheetFragment.maxHeightRatio != bottomSheetFragment.peekHeightRatio) {
                        z = false;
                    }
                    from.J = z;
                    // Passes 3 when z is true and 4 otherwise.
                    from.setState(!z ? 4 : 3);
                    return;
                }
                return;
            case 3:
                Owner invalidationTracker = (Owner) this.first;
                CameraCaptureCallback callback = (CameraCaptureCallback) this.second;
                // The callback is removed from both the callback set and the executor map, so
                // neither keeps a stale entry for it.
                Registry observerHandler = invalidationTracker.callbackRegistry;
                ((HashSet) observerHandler.callbacks).remove(callback);
                ((ArrayMap) observerHandler.executors).remove(callback);
                return;
            case 4:
                Owner invalidationTracker2 = (Owner) this.first;
                Completer completer = (Completer) this.second;
                // Requests a session update, then builds a new completer whose future completes
                // from a capture-result listener tied to the returned id; that future is chained
                // into the caller's completer.
                long p = invalidationTracker2.requestSessionUpdate();
                Completer completer2 = new Completer();
                completer2.cancellationFuture = new ResultHolder();
                WorkContinuationRef deferred = new WorkContinuationRef(completer2);
                completer2.future = deferred;
                completer2.tag = SessionUpdateTag.class;
                try {
                    invalidationTracker2.addCaptureResultListener(new UpdateRequest(p, completer2));
                    completer2.tag = "waitForSessionUpdateId:" + p;
                } catch (Exception th) {
                    // A failure while registering the listener fails the deferred future instead
                    // of escaping run(), and propagate still carries that failure to the caller's
                    // completer.
                    deferred.setException(th);
                }
                NumberUtils.propagate(deferred, completer);
                return;
            case 5:
                Tracker tracker = (Tracker) this.first;
                TotalCaptureResult totalCaptureResult = (TotalCaptureResult) this.second;
                // Matches are collected first and removed afterwards, because removing from a
                // HashSet while iterating it throws ConcurrentModificationException.
                HashSet hashSet = new HashSet();
                HashSet set = (HashSet) tracker.listeners;
                for (Object obj : set) {
                    if (((CaptureResultMatcher) obj).matches(totalCaptureResult)) {
                        hashSet.add(obj);
                    }
                }
                if (!hashSet.isEmpty()) {
                    set.removeAll(hashSet);
                    return;
                }
                return;
            case 6:
                ((Listener) this.first).onEvent((Event) this.second);
                return;
            case 7:
                Surface holder = (Surface) this.first;
                SurfaceTexture holder2 = (SurfaceTexture) this.second;
                holder.release();
                holder2.release();
                return;
            case 8:
                Controller controller = (Controller) this.first;
                String str = (String) this.second;
                controller.debugLog("Use case " + str + " INACTIVE", null);
                LinkedHashMap attachedUseCases = (LinkedHashMap) controller.attachState.attachInfos;
                // A use case leaves the attach map only when it is both inactive and detached; an
                // attached one stays with active cleared. The session is updated whether or not
                // the id was present.
                if (attachedUseCases.containsKey(str)) {
                    InternalOptionsIds2 attachInfo = (InternalOptionsIds2) attachedUseCases.get(str);
                    attachInfo.active = false;
                    if (!attachInfo.attached) {
                        attachedUseCases.remove(str);
                    }
                }
                controller.updateSession();
                return;
            case 9:
                CameraPresence presenceState = (CameraPresence) this.first;
                Completer completer3 = (Completer) this.second;
                try {
                    // Each camera id becomes a CameraInfo holding just that id; on success the
                    // list is published to presenceState and then delivered to the completer.
                    String[] c = ((CameraSource) presenceState.source).getCameraIds();
                    ArrayList arrayList = new ArrayList(c.length);
                    int length = c.length;
                    while (i < length) {
                        arrayList.add(new CameraInfo(hv.T(new String[]{c[i]}), null));
                        i++;
                    }
                    Log.d("Camera2PresenceSrc", "[FetchData] Refreshed camera list: " + CollectionUtils.joinToString(arrayList, null, null, null, null, 63));
                    presenceState.update(arrayList, null);
                    completer3.set(arrayList);
                    return;
                } catch (CameraException exception) {
                    Log.e("Camera2PresenceSrc", "[FetchData] Failed to get camera list for refresh.", exception);
                    ProcessingException errorData = new ProcessingException(exception);
                    presenceState.update(null, errorData);
                    completer3.setException(errorData);
                    return;
                }
            case 10:
                Session syncHandlerHost = (Session) this.first;
                Subscriber syncHandler = (Subscriber) this.second;
                syncHandlerHost.getCameraState().getObservable().removeObserver(syncHandler);
                return;
            case 11:
                ContentHolder managedContentProvider = (ContentHolder) this.first;
                Unsubscriber readOperation = (Unsubscriber) this.second;
                managedContentProvider.getState().remove(readOperation);
                return;
            case 12:
                Recorder recorder = (Recorder) this.first;
                Session session = (Session) this.second;
                // Under the lock, only the last session leaving the releasing set completes the
                // pending completer with null and clears it and its future; earlier removals leave
                // them in place.
                synchronized (recorder.lock) {
                    recorder.releasing.remove(session);
                    if (recorder.releasing.isEmpty()) {
                        recorder.completer.set(null);
                        recorder.completer = null;
                        recorder.future = null;
                    }
                }
                return;
            case 13:
                Pool queuedPool = (Pool) this.first;
                Completer completer4 = (Completer) this.second;
                ParallelismSource parallelismSource = queuedPool.parallelism;
                Storage storage = parallelismSource.storage;
                // All four storage collections and the count are cleared together under the
                // storage lock, and the tracker is reset after the lock is released.
                synchronized (storage.lock) {
                    storage.queued.clear();
                    storage.running.clear();
                    storage.finished.clear();
                    storage.failed.clear();
                    storage.count = 0;
                }
                parallelismSource.tracker.reset();
                // Executor shutdown and thread quit run only when a thread exists; the isShutdown
                // check avoids a second shutdown of the same executor.
                if (queuedPool.thread != null) {
                    Executor executor = queuedPool.executor;
                    if (executor instanceof SerialExecutor) {
                        SerialExecutor sequentialExecutor = (SerialExecutor) executor;
                        synchronized (sequentialExecutor.lock) {
                            if (!sequentialExecutor.executor.isShutdown()) {
                                sequentialExecutor.executor.shutdown();
                            }
                        }
                    }
                    queuedPool.thread.quit();
                }
                // The completer is set on every path, including when there was no thread.
                completer4.set(null);
                return;
            case 14:
                Target resolverBlock = (Target) this.first;
                // The UUID's string form is the name passed to cancel.
                String providerName = ((UUID) this.second).toString();
                ImageFactory.cancel(resolverBlock, providerName);
                return;
            case 15:
                ChatHub chatHub = (ChatHub) this.first;
                String id = (String) this.second;
                // The pending task reference is cleared first, then the status is applied only if
                // the hub is not already connected.
                chatHub.delayedStatusTask = null;
                if (!ObjectUtils.areEqual(chatHub.status, "connected")) {
                    chatHub.setStatus(id, null, false, false);
                    return;
                }
                return;
            case 16:
                Integer object = (Integer) this.first;
                Adapter viewHolderClazz = ((ColorPaletteView) this.second).B;
                int intValue = object.intValue();
                int intValue2 = viewHolderClazz.selectedPosition;
                // Selecting the current position again does nothing. Otherwise the old row,
                // skipped when it is -1, and the new row are refreshed with a payload; moving from
                // 2 to 5 notifies 2 and then 5.
                if (intValue != intValue2) {
                    viewHolderClazz.selectedPosition = intValue;
                    if (intValue2 != -1) {
                        viewHolderClazz.notifyItemChanged(intValue2, "SelectionUpdated");
                    }
                    viewHolderClazz.notifyItemChanged(viewHolderClazz.selectedPosition, "SelectionUpdated");
                    return;
                }
                return;
            case 17:
                List container = (List) this.first;
                Updater recomposer = (Updater) this.second;
                // For each binding, the updater's current value is tested with the binding's
                // matcher, and the sink receives either a ResultSuccess carrying the matcher code
                // or NoResult.
                Iterator it = container.iterator();
                while (it.hasNext()) {
                    Binding binding = (Binding) it.next();
                    Object value = recomposer.value;
                    CompletionValue completeWith = binding.matcher.matches(value) ? new ResultSuccess(binding.matcher.getCode()) : NoResult.INSTANCE;
                    x52 continuation = binding.sink;
                    continuation.e(completeWith);
                }
                return;
            case 18:
                com.google.android.material.datepicker.g dateSelector = (com.google.android.material.datepicker.g) this.first;
                String date = (String) this.second;
                TextInputLayout layout = dateSelector.c;
                DateFormat format = dateSelector.B;
                Context ctx = layout.getContext();
                // Builds a three-line error from three string resources: a message, the rejected
                // input and today's date in the selector's format.
                String message = ctx.getString(2131755444);
                // Non-breaking spaces keep each formatted value on one line.
                String suffix = String.format(ctx.getString(2131755446), date.replace(' ', '\u00a0'));
                String dateStr = String.format(ctx.getString(2131755445), format.format(new Date(UtcCalendars.today().getTimeInMillis())).replace(' ', '\u00a0'));
                layout.setError(message + "\n" + suffix + "\n" + dateStr);
                dateSelector.a();
                return;
            case 19:
                FragmentTransitionImpl.j((View) this.first, (Rect) this.second);
                return;
            case 20:
                androidx.fragment.app.g complete = (androidx.fragment.app.g) this.first;
                ViewGroup followingOperation = (ViewGroup) this.second;
                // Applies each operation's state to its fragment view within the given container;
                // operations whose fragment has no view are skipped.
                for (OperationInfo info : (ArrayList<OperationInfo>) complete.c) {
                    androidx.fragment.app.SpecialEffectsController.Operation fragmentStateManager = info.operation;
                    View fragmentView = fragmentStateManager.getFragment().getView();
                    if (fragmentView != null) {
                        FormatHelper.applyState(fragmentStateManager.getFinalState(), fragmentView, followingOperation);
                    }
                }
                return;
            case 21:
                Recording recording = (Recording) this.first;
                Target2 surfaceRequest = (Target2) this.second;
                // The output surface is obtained with a cleanup consumer, registered with the
                // renderer and recorded in outputSurfaces keyed by its request.
                Surface outputSurface = surfaceRequest.getSurface(recording.executor, new SurfaceCleanupConsumer(recording, 1, surfaceRequest));
                recording.renderer.registerOutputSurface(outputSurface);
                recording.outputSurfaces.put(surfaceRequest, outputSurface);
                return;
            case 22:
                Recording recording2 = (Recording) this.first;
                SurfaceConfig request = (SurfaceConfig) this.second;
                // Counts the new input, then builds a SurfaceTexture over the renderer's texture
                // id, sized to the request resolution, e.g. 1920 by 1080.
                recording2.inputCount++;
                Device device = recording2.renderer;
                GLUtils.checkInitializedOrThrow(device.initialized, true);
                GLUtils.checkGlThreadOrThrow(device.glThread);
                SurfaceTexture surfaceTexture = new SurfaceTexture(device.textureId);
                Size resolution = request.resolution;
                surfaceTexture.setDefaultBufferSize(resolution.getWidth(), resolution.getHeight());
                Surface surface = new Surface(surfaceTexture);
                MultiPurposeTask rearCaptureCallback = new MultiPurposeTask(recording2, 2, request);
                Captor executor = recording2.executor;
                request.addListener(executor, rearCaptureCallback);
                // The request is given the Surface together with a releaser that holds both the
                // texture and the surface.
                request.provideSurface(surface, executor, new SurfaceReleaser(recording2, request, surfaceTexture, surface));
                // Frame callbacks go to the recording itself on its handler.
                surfaceTexture.setOnFrameAvailableListener(recording2, recording2.handler);
                return;
            case 23:
                DeferrableSurface deferrableSurface = (DeferrableSurface) this.first;
                String str2 = (String) this.second;
                try {
                    // get() blocks until the termination future finishes. If it fails, the
                    // captured stack text is logged and an IllegalArgumentException is thrown
                    // carrying the surface's closed flag and use count.
                    deferrableSurface.getTerminationFuture().get();
                    deferrableSurface.e(DeferrableSurface.n.decrementAndGet(), DeferrableSurface.m.get(), "Surface terminated");
                    return;
                } catch (Exception e) {
                    QrCodeHelper.logError("DeferrableSurface", "Unexpected surface termination for " + deferrableSurface + "\nStack Trace:\n" + str2);
                    synchronized (deferrableSurface.a) {
                        throw new IllegalArgumentException(String.format("DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.", new Object[]{deferrableSurface, deferrableSurface.isClosed(), deferrableSurface.getUseCount()}), e);
                    }
                }
            case 24:
                IntProgression highlight = (IntRange) this.first;
                TextView textToUse = (TextView) this.second;
                // Scrolls the parent ScrollView so the line holding the highlight's start is at
                // the top; a null highlight, a view not yet laid out or a parent that is not a
                // ScrollView ends the case with no change.
                if (highlight != null) {
                    int start = highlight.getFirst();
                    Layout layout2 = textToUse.getLayout();
                    if (layout2 != null) {
                        int lineForOffset = layout2.getLineForOffset(start);
                        ViewParent parent = textToUse.getParent();
                        if (parent instanceof ScrollView) {
                            view = (ScrollView) parent;
                        }
                        if (view != null) {
                            view.scrollTo(0, layout2.getLineTop(lineForOffset));
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 25:
                TextureHolder smoothProgressDrawableBackgroundDrawable = (TextureHolder) this.first;
                SurfaceConfig surfaceRequest2 = (SurfaceConfig) this.second;
                smoothProgressDrawableBackgroundDrawable.inputCount++;
                Camera camera = smoothProgressDrawableBackgroundDrawable.renderer;
                boolean isReprocessing = surfaceRequest2.reprocessing;
                Size resolution2 = surfaceRequest2.resolution;
                GLUtils.checkInitializedOrThrow(camera.initialized, true);
                GLUtils.checkGlThreadOrThrow(camera.glThread);
                // Reprocessing requests use the secondary texture id and are stored as the
                // secondary texture with no frame listener; all other requests use the primary id,
                // are stored as primary and get the frame listener.
                SurfaceTexture surfaceTexture2 = new SurfaceTexture(isReprocessing ? camera.secondaryTextureId : camera.primaryTextureId);
                surfaceTexture2.setDefaultBufferSize(resolution2.getWidth(), resolution2.getHeight());
                Surface surface2 = new Surface(surfaceTexture2);
                surfaceRequest2.provideSurface(surface2, smoothProgressDrawableBackgroundDrawable.executor, new TextureReleaser(smoothProgressDrawableBackgroundDrawable, surfaceTexture2, surface2));
                if (isReprocessing) {
                    smoothProgressDrawableBackgroundDrawable.secondaryTexture = surfaceTexture2;
                    return;
                }
                smoothProgressDrawableBackgroundDrawable.primaryTexture = surfaceTexture2;
                surfaceTexture2.setOnFrameAvailableListener(smoothProgressDrawableBackgroundDrawable, smoothProgressDrawableBackgroundDrawable.handler);
                return;
            case 26:
                TextureHolder surfaceTransformViewHolder = (TextureHolder) this.first;
                Target2 surfaceRequest3 = (Target2) this.second;
                // Does the same steps as case 21, using the TextureHolder's executor, renderer and
                // output map.
                Surface outputSurface2 = surfaceRequest3.getSurface(surfaceTransformViewHolder.executor, new SurfaceCleanupConsumer(surfaceTransformViewHolder, 2, surfaceRequest3));
                surfaceTransformViewHolder.renderer.registerOutputSurface(outputSurface2);
                surfaceTransformViewHolder.outputSurfaces.put(surfaceRequest3, outputSurface2);
                return;
            case 27:
                Pending presenter = (Pending) this.first;
                ActionDispatcher2 pending = (ActionDispatcher2) this.second;
                // The indicator is reset and running is stopped before the pending action is
                // invoked, and the reference is cleared only after it returns.
                presenter.indicator.setValue(0);
                presenter.setRunning(false);
                pending.invoke();
                presenter.pendingAction = null;
                return;
            case 28:
                BooleanHolder receiver = (BooleanHolder) this.first;
                ActionDispatcher3 physicsAnimation = (ActionDispatcher3) this.second;
                // The flag is set before the action is invoked, so the action already sees it as
                // true.
                receiver.value = true;
                physicsAnimation.invoke();
                return;
            default:
                CaptureRequestBuilder deferredCaptureRequester = (CaptureRequestBuilder) this.first;
                CaptureRequestBuilder actionCaptureRequester = (CaptureRequestBuilder) this.second;
                // The first requester always submits; the second is optional and submits after the
                // first when present.
                deferredCaptureRequester.submit();
                if (actionCaptureRequester != null) {
                    actionCaptureRequester.submit();
                    return;
                }
                return;
        }
    }

    /**
     * Argument order is first operand, case number, second operand.
     */
    public DispatchRunnable2(Object obj, int i, Object obj2) {
        this.type = i;
        this.first = obj;
        this.second = obj2;
    }

    /**
     * Always builds case 19; only the view and rect are kept.
     */
    public DispatchRunnable2(FragmentTransitionImpl transitionImpl, View view, Rect rect) {
        this.type = 19;
        this.first = view;
        this.second = rect;
    }
}
