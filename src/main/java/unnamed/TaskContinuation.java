/*
 * Runs one of fourteen small background jobs as a coroutine body, chosen by kind. The jobs include
 * zipping log files, trimming a journal cache, reading a text preview, firing listener callbacks,
 * deleting files, posting an analytics event and probing a health endpoint. Callers invoke a
 * template instance: invoke asks create for a fresh copy bound to the new continuation, then runs
 * its invokeSuspend at once with Unit. No branch suspends, so each returns its final value
 * directly, and any throwable, checked or not, leaves through rethrow unchanged.
 */
package unnamed;
import androidx.lifecycle.Lifecycle;
import kotlin.io.CloseableKt;
import okhttp3.OkHttpClient;
import kotlin.jvm.functions.Function2;
import androidx.work.impl.constraints.trackers.ConstraintTracker;
import kotlin.Unit;
import kotlin.collections.IntIterator;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import okhttp3.MediaType;

import ai.brironex.MainActivity;
import ai.brironex.ui.viewer.DesktopFilePreviewActivity;

import androidx.pdf.view.PdfView;
import androidx.work.impl.model.WorkSpec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kotlin.coroutines.Continuation;

import org.json.JSONObject;

public final class TaskContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Selects the branch in create, invoke and invokeSuspend, and fixes the runtime type of
     * target. Kinds 0 to 12 have their own case; every other value runs the default body, which
     * expects a RecordingSessionStore.
     */
    public final int kind;
    /**
     * The object the job works on. Each branch casts it, so a kind paired with the wrong target
     * type fails with ClassCastException.
     */
    public final Object target;

    /**
     * Passes arity 2 to the base class, matching the two-argument invoke.
     */
    public TaskContinuation(final Object target, final Continuation continuation, final int kind) {
        super(2, continuation);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Continuation create(final Object o, final Continuation continuation) {
        TaskContinuation created;
        switch (this.kind) {
            case 5: {
                created     = new TaskContinuation((MainActivity) this.target, continuation, 5);
                break;
            }
            case 4: {
                created     = new TaskContinuation((JournalCache) this.target, continuation, 4);
                break;
            }
            case 3: {
                created     = new TaskContinuation((DesktopFilePreviewActivity) this.target, continuation, 3);
                break;
            }
            case 6: {
                created     = new TaskContinuation((FileRenderer) this.target, continuation, 6);
                break;
            }
            case 1: {
                created     = new TaskContinuation((RecordingController) this.target, continuation, 1);
                break;
            }
            case 0: {
                created     = new TaskContinuation((AudioEncoderState) this.target, continuation, 0);
                break;
            }
            case 2: {
                created     = new TaskContinuation((WorkSpec) this.target, continuation, 2);
                break;
            }
            case 7: {
                created     = new TaskContinuation((ConcurrentHashMap.KeySetView) this.target, continuation, 7);
                break;
            }
            case 12: {
                created     = new TaskContinuation((ProgressDisplayHost) this.target, continuation, 12);
                break;
            }
            case 8: {
                created     = new TaskContinuation((PdfView) this.target, continuation, 8);
                break;
            }
            default: {
                created     = new TaskContinuation((RecordingSessionStore) this.target, continuation, 13);
                break;
            }
            case 11: {
                created     = new TaskContinuation((TunnelServer) this.target, continuation, 11);
                break;
            }
            case 10: {
                created     = new TaskContinuation((ChatHubEndpoint) this.target, continuation, 10);
                break;
            }
            case 9: {
                created     = new TaskContinuation((JSONObject) this.target, continuation, 9);
                break;
            }
        }
        return created;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final Object invokeSuspend;
        switch (this.kind) {
            case 5: {
                invokeSuspend = ((TaskContinuation) this.create(o, (Continuation)o2)).invokeSuspend(Unit.INSTANCE);
                break;
            }
            case 4: {
                invokeSuspend = ((TaskContinuation) this.create(o, (Continuation)o2)).invokeSuspend(Unit.INSTANCE);
                break;
            }
            case 3: {
                invokeSuspend = ((TaskContinuation) this.create(o, (Continuation)o2)).invokeSuspend(Unit.INSTANCE);
                break;
            }
            case 6: {
                invokeSuspend = ((TaskContinuation) this.create(o, (Continuation)o2)).invokeSuspend(Unit.INSTANCE);
                break;
            }
            case 1: {
                invokeSuspend = ((TaskContinuation) this.create(o, (Continuation)o2)).invokeSuspend(Unit.INSTANCE);
                break;
            }
            case 0: {
                invokeSuspend = ((TaskContinuation) this.create(o, (Continuation)o2)).invokeSuspend(Unit.INSTANCE);
                break;
            }
            default: {
                invokeSuspend = ((TaskContinuation) this.create(o, (Continuation)o2)).invokeSuspend(Unit.INSTANCE);
                break;
            }
            case 7: {
                invokeSuspend = ((TaskContinuation) this.create(o, (Continuation)o2)).invokeSuspend(Unit.INSTANCE);
                break;
            }
            case 12: {
                invokeSuspend = ((TaskContinuation) this.create(o, (Continuation)o2)).invokeSuspend(Unit.INSTANCE);
                break;
            }
            case 8: {
                invokeSuspend = ((TaskContinuation) this.create(o, (Continuation)o2)).invokeSuspend(Unit.INSTANCE);
                break;
            }
            case 13: {
                invokeSuspend = ((TaskContinuation) this.create(o, (Continuation)o2)).invokeSuspend(Unit.INSTANCE);
                break;
            }
            case 11: {
                invokeSuspend = ((TaskContinuation) this.create(o, (Continuation)o2)).invokeSuspend(Unit.INSTANCE);
                break;
            }
            case 10: {
                invokeSuspend = ((TaskContinuation) this.create(o, (Continuation)o2)).invokeSuspend(Unit.INSTANCE);
                break;
            }
            case 9: {
                invokeSuspend = ((TaskContinuation) this.create(o, (Continuation)o2)).invokeSuspend(Unit.INSTANCE);
                break;
            }
        }
        return invokeSuspend;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            // Scratch flag shared by the branches: the journal case uses it to mean "rebuild
            // needed" and the preview case to mean "text was cut".
            boolean b = false;
            switch (this.kind) {
                case 5: {
                    // zips all log files into a new archive in the cache directory
                    ResultUtils.throwOnFailure(result);
                    final MainActivity mainActivity = (MainActivity) this.target;
                    // The name includes the current time in milliseconds, so successive exports
                    // get separate archives in the cache directory.
                    final File zipFile = new File(mainActivity.getCacheDir(), "logs-" + System.currentTimeMillis() + ".zip");
                    final ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
                    try {
                        final FileMeta meta = LogFiles.companion;
                        // Each log file becomes one entry named by its bare file name.
                        // ZipOutputStream throws ZipException if two files share a name, which
                        // ends the loop through the outer catch.
                        final Iterator iterator = LogFiles.list(mainActivity).iterator();
                        while (iterator.hasNext()) {
                            final File next = (File) iterator.next();
                            out.putNextEntry(new ZipEntry(next.getName()));
                            final FileInputStream in = new FileInputStream(next);
                            try {
                                // Content is copied straight into the current entry. The input is
                                // closed on both paths, through closeFinally on failure and
                                // close() on success, before closeEntry runs.
                                CommonUtils.copyStream(in, out);
                            }
                            catch (Throwable exception) {
                                try {
                                    throw exception;
                                }
                                finally {
                                    CloseableKt.closeFinally(in, exception);
                                }
                            }
                            in.close();
                            out.closeEntry();
                        }
                    }
                    catch (Throwable exception) {
                        // On any failure the archive stream is closed with the original exception
                        // passed along, then that exception propagates; the partly written file
                        // stays on disk.
                        try {
                            throw exception;
                        }
                        finally {
                            CloseableKt.closeFinally(out, exception);
                        }
                    }
                    // Closing finishes the zip archive, and the File is returned only afterwards,
                    // so callers receive a complete archive.
                    out.close();
                    return zipFile;
                }
                case 4: {
                    ResultUtils.throwOnFailure(result);
                    final JournalCache cache = (JournalCache) this.target;
                    // Holds the cache's monitor for the whole cleanup, so it doesn't interleave
                    // with other code synchronized on the same cache. Nothing is done before the
                    // cache is initialised or after it is closed.
                    synchronized (cache) {
                        if ( !cache.initialized ) {
                            return Unit.INSTANCE;
                        }
                        if ( cache.closed ) {
                            return Unit.INSTANCE;
                        }
                        try {
                            // the callee may throw IOException without declaring it
                            if (false) {
                                throw new IOException();
                            }
                            cache.trimToSize();
                        }
                        catch (IOException e) {
                            // A trim failure is only recorded in trimFailed; the rebuild check
                            // still runs.
                            cache.trimFailed = true;
                        }
                        // Rebuild threshold: with redundantOpCount at 1999 only the trim runs,
                        // while at 2000 or more the journal is rebuilt as well.
                        if (cache.redundantOpCount >= 2000) {
                            b = true;
                        }
                        try {
                            if (false) {
                                throw new IOException();
                            }
                            if (b) {
                                cache.rebuildJournal();
                            }
                        }
                        catch (IOException e) {
                            // If the rebuild fails, rebuildFailed is set and journalWriter is
                            // replaced by a fresh RealBufferedSink over a
                            // BlockingHandshakeResponse, so later journal writes go to that sink.
                            cache.rebuildFailed = true;
                            final BlockingHandshakeResponse blockingHandshakeResponse3 = new BlockingHandshakeResponse();
                            cache.journalWriter = new RealBufferedSink(blockingHandshakeResponse3);
                        }
                        return Unit.INSTANCE;
                    }
                }
                case 3: {
                    ResultUtils.throwOnFailure(result);
                    final File file = ((DesktopFilePreviewActivity) this.target).file;
                    // A null file field throws through throwUninitialized before anything is
                    // opened.
                    if (file == null) {
                        ObjectUtils.throwUninitialized("file");
                        throw null;
                    }
                    final Charset charset = StandardCharsets.UTF_8;
                    // Decoded with StandardCharsets.UTF_8. The reader is closed on both the success
                    // and the failure path.
                    final InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file), charset);
                    final Base64ImageResult base64ImageResult;
                    try {
                        // reads at most 1,000,000 chars and flags whether the file is longer
                        final int length = 1000001;
                        // The buffer is one char larger than the limit, so filling that extra slot
                        // proves the file is longer. The loop keeps reading until the buffer is
                        // full or read returns -1 at end of stream.
                        final char[] array = new char[length];
                        int i;
                        int read;
                        for (i = 0; i < length; i += read) {
                            read = inputStreamReader.read(array, i, length - i);
                            if (read < 0) {
                                break;
                            }
                        }
                        // A 1,200,000-char file fills all 1,000,001 slots: i is 1,000,001, the
                        // text is cut to 1,000,000 chars and the flag is true. A file of exactly
                        // 1,000,000 chars, or one of 500, keeps its full text with the flag false.
                        final String s = new String(array, 0, ((i > 1000000) ? 1000000 : i));
                        if (i <= 1000000) {
                            b = false;
                        }
                        else {
                            b = true;
                        }
                        base64ImageResult = new Base64ImageResult(s, b);
                    }
                    catch (Throwable exception) {
                        try {
                            throw exception;
                        }
                        finally {
                            CloseableKt.closeFinally(inputStreamReader, exception);
                        }
                    }
                    inputStreamReader.close();
                    return base64ImageResult;
                }
                case 0: {
                    ResultUtils.throwOnFailure(result);
                    final AudioEncoderState audioEncoderState    = (AudioEncoderState) this.target;
                    // Hands the state object itself to its own listener. There is no null check,
                    // so listener must be set for this kind.
                    audioEncoderState.listener.invoke(audioEncoderState);
                    return Unit.INSTANCE;
                }
                case 1: {
                    ResultUtils.throwOnFailure(result);
                    // Reports RUNTIME_ERROR only when an error listener is registered; with none,
                    // the job does nothing.
                    final ChannelConfig channelConfig    = ((RecordingController) this.target).errorListener;
                    if (channelConfig != null) {
                        channelConfig.invoke(RecordingErrorCode.RUNTIME_ERROR);
                    }
                    return Unit.INSTANCE;
                }
                case 2: {
                    ResultUtils.throwOnFailure(result);
                    final String tag    = ConstraintTracker.TAG;
                    // Only logs at debug level, rendering the WorkSpec through its toString.
                    LogFactory.get().debug(tag, "Constraints changed for " + (WorkSpec) this.target);
                    return Unit.INSTANCE;
                }
                case 12: {
                    ResultUtils.throwOnFailure(result);
                    final ProgressDisplayHost host               = (ProgressDisplayHost) this.target;
                    final ProgressDisplay progressDisplay    = host.display;
                    if (progressDisplay != null) {
                        final Lifecycle lifecycle  = progressDisplay.lifecycle;
                        // Tears down the current progress display in order: cancels its job,
                        // unregisters the optional observer and then the display itself from the
                        // lifecycle. host.display is cleared afterwards even when it was already
                        // null.
                        progressDisplay.job.cancel(null);
                        final ProgressObserver observer               = progressDisplay.observer;
                        if (observer != null) {
                            lifecycle.removeObserver((Object)observer);
                        }
                        lifecycle.removeObserver((Object)progressDisplay);
                    }
                    host.display = null;
                    return Unit.INSTANCE;
                }
                default: {
                    ResultUtils.throwOnFailure(result);
                    // Clears the pending result by setting its value to null when one exists. This
                    // is the body for kind 13 and for any other kind without its own case.
                    final FileRenderer pendingResult               = (FileRenderer) ((RecordingSessionStore) this.target).pendingResult;
                    if (pendingResult != null) {
                        pendingResult.setValue(null);
                    }
                    return Unit.INSTANCE;
                }
                case 7: {
                    ResultUtils.throwOnFailure(result);
                    final ConcurrentHashMap.KeySetView<File, ?> set      = (ConcurrentHashMap.KeySetView<File, ?>) this.target;
                    // The key-set iterator is weakly consistent, so entries added or removed
                    // during the loop don't cause ConcurrentModificationException. Failed deletes
                    // are ignored, and the set itself is left unchanged.
                    for (final File next : set) {
                        next.delete();
                    }
                    return Unit.INSTANCE;
                }
                case 9: {
                    // sends the event to the GA Measurement Protocol endpoint
                    ResultUtils.throwOnFailure(result);
                    return Analytics.upload((JSONObject) this.target);
                }
                case 10: {
                    // probes the health endpoint twice and returns the average latency in ms, or null
                    ResultUtils.throwOnFailure(result);
                    // Trailing '/' characters of baseUrl are trimmed before "/health" is appended,
                    // so the probe path has a single slash.
                    final String url      = FormatHelper.concat(StringUtils.trimEnd(((ChatHubEndpoint) this.target).baseUrl, '/'), "/health");
                    // A range from 1 to 2 with step 1 gives exactly two probe attempts, each with
                    // a newly built request.
                    final IntProgression attempts               = new IntRange(1, 2, 1);
                    final ArrayList<Long> list          = new ArrayList<Long>();
                    final Iterator iterator              = (Iterator)attempts.iterator();
                    while (((IntIterator)iterator).hasNext()) {
                        ((IntIterator)iterator).nextInt();
                        final ApiClients instance    = ApiClients.INSTANCE;
                        final okhttp3.Request.Builder requestBuilder      = new okhttp3.Request.Builder();
                        requestBuilder.url(url);
                        final okhttp3.Request request        = requestBuilder.build();
                        // Timing starts just before the call and stops once a success status is
                        // seen, in whole milliseconds; for example, 85,400,000 ns gives 85.
                        final long start                 = System.nanoTime();
                        Long latency;
                        try {
                            final OkHttpClient client = (OkHttpClient) ApiClients.client.getValue();
                            final okhttp3.Response response = client.newCall(request).execute();
                            try {
                                // A rejected status or any Exception yields null for that attempt,
                                // which is then left out of the average.
                                if (!response.isSuccessful()) {
                                    Logger2.tree.w("NoteSync endpoint probe rejected url=" + url + " httpStatus=" + response.code());
                                    latency = null;
                                }
                                else {
                                    latency = (System.nanoTime() - start) / 1000000L;
                                }
                            }
                            catch (Throwable exception) {
                                try {
                                    throw exception;
                                }
                                finally {
                                    CloseableKt.closeFinally(response, exception);
                                }
                            }
                            response.close();
                        }
                        catch (Exception exception) {
                            Logger2.tree.w((Throwable)exception, "NoteSync endpoint probe failed url=".concat(url));
                            latency = null;
                        }
                        if (latency != null) {
                            list.add(latency);
                        }
                    }
                    // The result is the average of the successful attempts, truncated toward zero
                    // by the long cast. For example, 120 and 81 ms average 100.5 and return 100; a
                    // single success returns its own value, and no successes return null.
                    if (!list.isEmpty()) {
                        double sum = 0.0;
                        final Iterator<Long> values = list.iterator();
                        int count = 0;
                        while ( values.hasNext()) {
                            sum += ((Number)values.next()).longValue();
                            if (++count < 0) {
                                ArrayUtils.throwCountOverflow();
                                throw null;
                            }
                        }
                        double average;
                        if (count == 0) {
                            average = Double.NaN;
                        }
                        else {
                            average = sum / count;
                        }
                        return new Long((long)average);
                    }
                    return null;
                }
                case 8: {
                    ResultUtils.throwOnFailure(result);
                    final PdfView pdfView = (PdfView) this.target;
                    // Starts an action mode on the PDF view with pdfView.k0 as the callback; type
                    // 1 is ActionMode.TYPE_FLOATING.
                    pdfView.startActionMode(pdfView.k0, 1);
                    return Unit.INSTANCE;
                }
                case 6: {
                    // Publishes PlaybackState.INSTANCE as the renderer's new value.
                    ResultUtils.throwOnFailure(result);
                    ((FileRenderer) this.target).setValue(PlaybackState.INSTANCE);
                    return Unit.INSTANCE;
                }
                case 11: {
                    ResultUtils.throwOnFailure(result);
                    final TunnelServer tunnelServer = (TunnelServer) this.target;
                    // Returns whatever the tunnel server's action produces, rather than Unit.
                    return tunnelServer.action.invoke();
                }
            }
        }
        catch (Throwable thrown) {
            // Passes every throwable on unchanged, without wrapping, including checked IOException
            // from the file and network cases.
            throw rethrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The unchecked cast lets the original throwable be thrown as it is. The RuntimeException
        // return type exists only so callers can write throw rethrow(...).
        throw (T) thrown;
    }
}
