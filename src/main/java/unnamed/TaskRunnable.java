/*
 * Bundles one of twenty deferred actions into a single Runnable. The constructor stores a selector
 * and two operands. run() switches on the selector, casts both operands to the types that branch
 * expects and performs the action once. Callers must pair each selector with operands of the
 * matching types, because a mismatch only shows up as a ClassCastException when run() executes.
 * Selectors 0 to 19 have explicit cases, and any other value falls to the default capture-release
 * branch.
 */
package unnamed;

import ai.brironex.MainActivity;
import ai.brironex.ui.scan.ScanQRCodeActivity;

import android.content.Context;
import android.graphics.Typeface;
import android.media.ImageWriter;
import android.webkit.WebView;

import androidx.camera.view.PreviewView;
import androidx.profileinstaller.ProfileInstallerInitializer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch in run(); a value outside 0..19 takes the default branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * The argument order is operand, selector, operand, which differs from the field order.
     */
    public TaskRunnable(Object obj, int i, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Object obj = this.first;
        Object result = null;
        switch (i) {
            case 0:
                ViewerAdapter lifecycleController = (ViewerAdapter) obj;
                BitmapCache bitmapCache = (BitmapCache) this.second;
                Set hashSet = new HashSet();
                if (lifecycleController != null) {
                    hashSet.addAll((LinkedHashSet) lifecycleController.target);
                }
                BitmapLoader bitmapLoader = (BitmapLoader) bitmapCache.loader;
                bitmapLoader.getClass();
                return;
            case 1:
                // The holder's value goes to the observer stored as the entry's key; the entry's
                // own value is never read.
                Map.Entry entry = (Map.Entry) obj;
                ValueHolder holder = (ValueHolder) this.second;
                ((ValueObserver) entry.getKey()).onValue(holder.value);
                return;
            case 2:
                TaggedHelper helper = (TaggedHelper) obj;
                ValueCallback callback = (ValueCallback) this.second;
                // Forwards the current holder's value only when one has been set; a null holder
                // means the callback is not called.
                ValueHolder current = (ValueHolder) ((MainThreadLiveData) helper.primary).getValue();
                if (current != null) {
                    callback.onValue(current.value);
                    return;
                }
                return;
            case 3:
                MainActivity.onRecorderResultReceived((MainActivity) obj, (RecorderResult) this.second);
                return;
            case 4:
                MainActivity.runRecorderCallback((RecordingErrorCode) obj, (MainActivity) this.second);
                return;
            case 5:
                MediatorSource mediatorLiveData = (MediatorSource) obj;
                LiveSource liveData = (LiveSource) this.second;
                CallbackAdapter callbackAdapter = new CallbackAdapter(mediatorLiveData, 10);
                ObserverLambda observer = new ObserverLambda(callbackAdapter, 1);
                if (liveData != null) {
                    SourceEntry sourceEntry = new SourceEntry(liveData, observer);
                    LinkedEntryMap sources = mediatorLiveData.sources;
                    // Looks up the source first so that a source already registered keeps its
                    // original entry. In that case result holds the existing entry; for a new
                    // source it stays null.
                    MapEntry existing = sources.get(liveData);
                    if (existing != null) {
                        result = existing.value;
                    } else {
                        // Append a new entry at the end of the linked map
                        MapEntry added = new MapEntry(liveData, sourceEntry);
                        // The size is incremented before linking. An empty map (end is null) gets
                        // the entry as both start and end. Otherwise the entry is chained after
                        // the current end, so iteration follows insertion order.
                        sources.size++;
                        MapEntry last = sources.end;
                        if (last == null) {
                            sources.start = added;
                            sources.end = added;
                        } else {
                            last.next = added;
                            added.previous = last;
                            sources.end = added;
                        }
                    }
                    SourceEntry previous = (SourceEntry) result;
                    // Re-adding a source with a different observer is rejected. A newly added
                    // source is observed forever only if the mediator has active observers
                    // (activeCount > 0); otherwise it is only recorded.
                    if (previous != null && previous.observer != observer) {
                        Logger2.requireFailed("This source was already added with the different observer");
                        return;
                    } else if (previous == null && mediatorLiveData.activeCount > 0) {
                        liveData.observeForever(sourceEntry);
                        return;
                    } else {
                        return;
                    }
                } else {
                    // A null source is reported as an illegal argument and is never stored.
                    TouchHelper.nullArgument("source cannot be null");
                    return;
                }
            case 6:
                Collector collector = (Collector) obj;
                PermitSemaphore permitSemaphore = (PermitSemaphore) this.second;
                permitSemaphore.dispatch(collector);
                return;
            // Kinds 7 and 8 (the editor host's reader timeout and page reload) are EditorViewTask.
            case 9:
                androidx.camera.core.Preview.SurfaceProvider consumer = (androidx.camera.core.Preview.SurfaceProvider) obj;
                consumer.onSurfaceRequested((androidx.camera.core.SurfaceRequest) this.second);
                return;
            case 10:
                ReusableWrapper pool = (ReusableWrapper) obj;
                androidx.camera.core.SurfaceRequest surfaceReleaseRunnable = (androidx.camera.core.SurfaceRequest) this.second;
                ((PreviewView) pool.target).getSurfaceProvider().onSurfaceRequested(surfaceReleaseRunnable);
                return;
            case 11:
                LivePreviewUseCase livePreviewUseCase = (LivePreviewUseCase) obj;
                MergedConfig mergedConfig = (MergedConfig) this.second;
                // Listeners are notified while holding the use case's lock, so code that also
                // locks it cannot change the list mid-iteration. Every listener receives false as
                // the second argument.
                synchronized (livePreviewUseCase.lock) {
                    for (ConfigListener listener : (ArrayList<ConfigListener>) livePreviewUseCase.listeners) {
                        listener.onConfigChanged(mergedConfig, false);
                    }
                }
                return;
            case 12:
                ProfileInstallerInitializer.a((ProfileInstallerInitializer) obj, (Context) this.second);
                return;
            case 13:
                ColumnOrders tab = (ColumnOrders) obj;
                tab.applyTypeface((Typeface) this.second);
                return;
            case 14:
                ScanQRCodeActivity.bindCameraUseCases((ScanQRCodeActivity) obj, (ChainedFuture) this.second);
                return;
            case 15:
                OutputBuffer outputBuffer = (OutputBuffer) obj;
                // The consumer is read from the AtomicReference when the task runs, not when it
                // was created, so the most recently stored consumer receives the event.
                StreamConsumer streamConfig = (StreamConsumer) ((AtomicReference) this.second).get();
                streamConfig.accept(new BufferEvent(outputBuffer));
                return;
            case 16:
                PanZoomBinding panZoomBinding = (PanZoomBinding) obj;
                SurfaceHandle surface = (SurfaceHandle) this.second;
                SurfaceHandle currentSurface = panZoomBinding.surface;
                // The stored surface and its info are cleared only when the released surface is
                // the one currently held. Any pending task is cancelled either way.
                if (currentSurface != null && currentSurface == surface) {
                    panZoomBinding.surface = null;
                    panZoomBinding.surfaceInfo = null;
                }
                PendingTask pendingTask = panZoomBinding.pendingTask;
                if (pendingTask != null) {
                    pendingTask.cancel();
                    panZoomBinding.pendingTask = null;
                    return;
                }
                return;
            case 17:
                DispatchRunnable dispatchRunnable = (DispatchRunnable) obj;
                CountDownLatch countDownLatch = (CountDownLatch) this.second;
                // countDown sits in finally so that a thread waiting on the latch is released even
                // if the dispatched runnable throws; the exception still propagates.
                try {
                    dispatchRunnable.run();
                    return;
                } finally {
                    countDownLatch.countDown();
                }
            case 18:
                RecordingSessionStore recordingSessionStore = (RecordingSessionStore) obj;
                SessionUpdate sessionUpdate = (SessionUpdate) this.second;
                ((InsetsBounds) recordingSessionStore.bounds).submit(sessionUpdate, 3);
                return;
            case 19:
                Runnable task = (Runnable) obj;
                Completion completion = (Completion) this.second;
                // complete() sits in finally, so completion is signalled whether the task returns
                // normally or throws.
                try {
                    task.run();
                    return;
                } finally {
                    completion.complete();
                }
            default:
                CaptureRequestBuilder requestBuilder = (CaptureRequestBuilder) obj;
                InsetsBounds bounds = (InsetsBounds) this.second;
                // Default branch: releases the request builder, clears the active flag, then
                // closes the ImageWriter if one exists.
                requestBuilder.release();
                ((AtomicBoolean) bounds.active).set(false);
                ImageWriter imageWriter = (ImageWriter) bounds.imageWriter;
                if (imageWriter != null) {
                    imageWriter.close();
                    return;
                }
                return;
        }
    }
}
