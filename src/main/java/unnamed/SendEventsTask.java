/*
 * Runs one of seven short coroutine bodies, chosen by variant, each working on the object held in
 * captured. create builds a copy with the same variant and captured value, except that variant 5
 * stores the receiver as captured. invoke builds such a copy and runs its invokeSuspend at once
 * with Unit, returning Unit for variants 0, 1, 3 and 6 and the body's result otherwise. The bodies
 * report a runtime error to a callback, log a WorkSpec constraint change, maintain a DiskLogWriter
 * journal, post a JSON event, probe a health endpoint and average its latency, test a SharingMode,
 * and detach a session observer.
 */
package unnamed;
import kotlin.io.CloseableKt;
import okhttp3.OkHttpClient;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import androidx.work.impl.model.WorkSpec;

import java.io.IOException;
import java.util.ArrayList;

import kotlin.coroutines.Continuation;

import org.json.JSONObject;

public final class SendEventsTask extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Selects the body in create, invoke and invokeSuspend; any value outside 0 to 5 runs the last
     * body, and create turns such a value into 6.
     */
    public final int variant;
    /**
     * Its type depends on variant, and each body casts it, so a mismatched value throws
     * ClassCastException.
     */
    public Object captured;

    /**
     * This constructor always sets variant 5 and leaves captured null until create stores the
     * receiver in the copy.
     */
    public SendEventsTask(int arity, Continuation continuation) {
        super(arity, continuation);
        this.variant = 5;
    }

    @Override
    public final Continuation create(Object receiver, Continuation continuation) {
        int variant = this.variant;
        Object value = this.captured;
        // Every copy keeps this instance's captured value; only variant 5 takes the receiver
        // instead, and the default case rebuilds with variant 6.
        switch (variant) {
            case 0:
                return new SendEventsTask((RecordingManager) value, continuation, 0);
            case 1:
                return new SendEventsTask((WorkSpec) value, continuation, 1);
            case 2:
                return new SendEventsTask((DiskLogWriter) value, continuation, 2);
            case 3:
                return new SendEventsTask((JSONObject) value, continuation, 3);
            case 4:
                return new SendEventsTask((ApiConfig) value, continuation, 4);
            case 5:
                SendEventsTask sendEventsTask = new SendEventsTask(2, continuation);
                sendEventsTask.captured = receiver;
                return sendEventsTask;
            default:
                return new SendEventsTask((SessionHolder) value, continuation, 6);
        }
    }

    @Override
    public final Object invoke(Object receiver, Object completion) {
        int variant = this.variant;
        Unit unit = Unit.INSTANCE;
        // The receiver must be a ConstraintScope for variant 1, a SharingMode for variant 5 and a
        // CoroutineScope otherwise, or the cast throws.
        switch (variant) {
            case 0:
                ((SendEventsTask) create((CoroutineScope) receiver, (Continuation) completion)).invokeSuspend(unit);
                return unit;
            case 1:
                ((SendEventsTask) create((ConstraintScope) receiver, (Continuation) completion)).invokeSuspend(unit);
                return unit;
            case 2:
                return ((SendEventsTask) create((CoroutineScope) receiver, (Continuation) completion)).invokeSuspend(unit);
            case 3:
                ((SendEventsTask) create((CoroutineScope) receiver, (Continuation) completion)).invokeSuspend(unit);
                return unit;
            case 4:
                return ((SendEventsTask) create((CoroutineScope) receiver, (Continuation) completion)).invokeSuspend(unit);
            case 5:
                return ((SendEventsTask) create((SharingMode) receiver, (Continuation) completion)).invokeSuspend(unit);
            default:
                ((SendEventsTask) create((CoroutineScope) receiver, (Continuation) completion)).invokeSuspend(unit);
                return unit;
        }
    }

    @Override
    public final Object invokeSuspend(Object result) {
        switch (this.variant) {
            case 0: {
                // Each body first rethrows the failure held by a failed result.
                ResultKt.throwOnFailure(result);
                Function1 onError = ((RecordingManager) captured).onError;
                // Without a callback, the error is dropped.
                if (onError != null) {
                    onError.invoke(ErrorKind.RUNTIME_ERROR);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                ResultKt.throwOnFailure(result);
                String tag = ConstraintsTracker.TAG;
                WorkSpec spec = (WorkSpec) captured;
                WorkLogger.get().debug(tag, "Constraints changed for " + spec);
                return Unit.INSTANCE;
            }
            case 2: {
                ResultKt.throwOnFailure(result);
                DiskLogWriter writer = (DiskLogWriter) captured;
                // Locking on the writer keeps this maintenance apart from other code that
                // synchronizes on the same writer; a writer that is uninitialized or closed is
                // left untouched.
                synchronized (writer) {
                    if (!writer.initialized || writer.closed) {
                        return Unit.INSTANCE;
                    }
                    try {
                        // Lets the IOException catch compile; the callee throws it undeclared.
                        if (false) {
                            throw (IOException) null;
                        }
                        writer.trimToSize();
                    } catch (IOException e) {
                        // A failed trim is only recorded, so the journal check below still runs.
                        writer.trimFailed = true;
                    }
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        // The journal is rebuilt only once 2000 or more redundant operations have
                        // built up.
                        if (writer.redundantOpCount >= 2000) {
                            writer.rebuildJournal();
                        }
                    } catch (IOException e) {
                        // After a failed rebuild, the flag is set and the journal writer is
                        // replaced by a SinkBuffer over a new DiscardSink.
                        writer.rebuildFailed = true;
                        DiscardSink sink = new DiscardSink();
                        writer.journalWriter = new SinkBuffer(sink);
                    }
                }
                return Unit.INSTANCE;
            }
            case 3: {
                ResultKt.throwOnFailure(result);
                okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
                builder.url("https://www.google-analytics.com/mp/collect?measurement_id=G-XXXXXXXXXX&api_secret=YOUR_API_SECRET");
                // The POST body is the captured JSONObject's text, sent with the HttpDefaults.JSON
                // media type through the shared HttpDefaults client.
                String body = ((JSONObject) captured).toString();
                builder.method("POST", okhttp3.RequestBody.create(body, HttpDefaults.JSON));
                okhttp3.Request request = builder.build();
                try {
                    OkHttpClient client = HttpDefaults.CLIENT;
                    // execute blocks until the response arrives; a non-success status is only
                    // logged with its code.
                    okhttp3.Response response = client.newCall(request).execute();
                    try {
                        if (!response.isSuccessful()) {
                            AppLog.INSTANCE.warn("GA Measurement Protocol status: " + response.code());
                        }
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(response, th);
                        throw th;
                    }
                    // The response is closed on both paths: here after the status check, or by
                    // closeFinally when the check throws.
                    response.close();
                } catch (Exception e) {
                    // Network and other exceptions are logged and not rethrown, so the body
                    // returns Unit whatever happens.
                    AppLog.INSTANCE.warn(e, "GA Measurement Protocol error");
                }
                return Unit.INSTANCE;
            }
            case 4: {
                ResultKt.throwOnFailure(result);
                String baseUrl = ((ApiConfig) captured).baseUrl;
                // Drop trailing slashes before appending the health path.
                CharSequence trimmed = "";
                // Scans back to the last character that is not a slash, so a base of "api//" trims
                // to "api", and an empty or all-slash base leaves trimmed as the empty string.
                int end = baseUrl.length() - 1;
                while (end >= 0) {
                    if (baseUrl.charAt(end) != '/') {
                        trimmed = baseUrl.subSequence(0, end + 1);
                        break;
                    }
                    end--;
                }
                String healthUrl = FormatHelper.concat(trimmed.toString(), "/health");
                // Each value of the attempts range makes one probe; nextInt discards the value
                // itself.
                NumberProgression attempts = new NumberRange(1, 2, 1);
                ArrayList<Long> latencies = new ArrayList<>();
                NumberProgressionIterator attemptIterator = (NumberProgressionIterator) attempts.iterator();
                while (attemptIterator.hasNext()) {
                    attemptIterator.nextInt();
                    okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
                    builder.url(healthUrl);
                    okhttp3.Request request = builder.build();
                    // Timing starts before the call, so the latency covers sending the request and
                    // receiving the response.
                    long startNanos = System.nanoTime();
                    Long latency;
                    try {
                        OkHttpClient client = (OkHttpClient) SyncHttp.client.getValue();
                        okhttp3.Response response = client.newCall(request).execute();
                        try {
                            if (!response.isSuccessful()) {
                                AppLog.INSTANCE.warn("NoteSync endpoint probe rejected url=" + healthUrl + " httpStatus=" + response.code());
                                latency = null;
                            } else {
                                // Nanoseconds become whole milliseconds, truncated, so 45,800,000
                                // ns gives 45 ms; a rejected status records no latency.
                                latency = (System.nanoTime() - startNanos) / 1000000L;
                            }
                        } catch (Throwable th) {
                            CloseableKt.closeFinally(response, th);
                            throw th;
                        }
                        response.close();
                    } catch (Exception e) {
                        AppLog.INSTANCE.warn(e, "NoteSync endpoint probe failed url=".concat(healthUrl));
                        latency = null;
                    }
                    // Failed or rejected attempts add nothing, so the average below covers
                    // successful probes only.
                    if (latency != null) {
                        latencies.add(latency);
                    }
                }
                // Average latency of the successful probes, or null when none succeeded.
                Long averageLatency = null;
                if (!latencies.isEmpty()) {
                    double sum = 0.0;
                    int count = 0;
                    for (Number number : latencies) {
                        sum += (double) number.longValue();
                        if (++count < 0) {
                            ArrayUtils.throwCountOverflow();
                            throw null;
                        }
                    }
                    // The list is not empty here, so count is at least 1; the cast truncates, so
                    // latencies of 40 and 45 average to 42.5 and return 42.
                    double average = count == 0 ? Double.NaN : sum / count;
                    averageLatency = Long.valueOf((long) average);
                }
                return averageLatency;
            }
            case 5:
                ResultKt.throwOnFailure(result);
                // Boxed to Boolean: true for every mode except START, and also when captured is
                // null.
                return (SharingMode) captured != SharingMode.START;
            default: {
                ResultKt.throwOnFailure(result);
                SessionHolder holder = (SessionHolder) captured;
                // An absent observer skips the cleanup, but the holder's field is still set to
                // null below.
                SessionObserver observer = holder.observer;
                if (observer != null) {
                    ObservableLifecycle lifecycle = observer.lifecycle;
                    // The observer's job is cancelled before both observers are removed from the
                    // lifecycle, the extra one first when it is present.
                    observer.job.cancel(null);
                    StateObserver extraObserver = observer.extraObserver;
                    if (extraObserver != null) {
                        lifecycle.removeObserver(extraObserver);
                    }
                    lifecycle.removeObserver(observer);
                }
                holder.observer = null;
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Used by create for every variant, with the arity fixed at 2.
     */
    public SendEventsTask(Object captured, Continuation continuation, int variant) {
        super(2, continuation);
        this.variant = variant;
        this.captured = captured;
    }
}
