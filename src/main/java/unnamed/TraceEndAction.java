/*
 * Runs once with a Throwable when traced work finishes: it records a cancellation reason into
 * shared atomic state, then closes an asynchronous system trace section if tracing is on. The
 * section is identified by the sanitized label plus the hash of the request's spec. Both must
 * match the values used when the section was opened, since Android pairs async sections by name
 * and cookie.
 */
package unnamed;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import android.os.Build;
import android.os.Trace;

public final class TraceEndAction extends Lambda implements Function1 {
    public final AtomicStateHolder stateHolder;
    public final boolean traceEnabled;
    public final String traceLabel;
    public final TraceRequest traceRequest;

    public TraceEndAction(AtomicStateHolder atomicStateHolder, boolean z, String str, TraceRequest traceRequest) {
        super(1);
        this.stateHolder = atomicStateHolder;
        this.traceEnabled = z;
        this.traceLabel = str;
        this.traceRequest = traceRequest;
    }

    @Override
    public final Object invoke(Object obj) {
        // A null argument fails the instanceof test, so for null only the trace step below runs.
        Throwable th = (Throwable) obj;
        if (th instanceof CancelReasonException) {
            int reason = ((CancelReasonException) th).reason;
            // -256 marks a state that has not been set yet
            this.stateHolder.state.compareAndSet(-256, reason);
        }
        if (this.traceEnabled) {
            String label = this.traceLabel;
            if (label != null) {
                TraceRequest traceRequest = this.traceRequest;
                AssetPickerProvider tracer = traceRequest.config.tracer;
                int iHashCode = traceRequest.spec.hashCode();
                tracer.getClass();
                // API 29 added a public endAsyncSection. Older releases go through reflection
                // instead, with the Method cached in MathUtils2 so the lookup happens only once,
                // and any lookup or call failure goes to handleReflectionError rather than being
                // thrown.
                if (Build.VERSION.SDK_INT >= 29) {
                    TraceApi29.endAsyncSection(MathUtils2.sanitizeTraceName(label), iHashCode);
                } else {
                    String sanitizedLabel = MathUtils2.sanitizeTraceName(label);
                    try {
                        // Older platforms only expose the hidden Trace.asyncTraceEnd method
                        if (MathUtils2.asyncTraceEndMethod == null) {
                            Class[] parameterTypes = {long.class, String.class, int.class};
                            MathUtils2.asyncTraceEndMethod = Trace.class.getMethod("asyncTraceEnd", parameterTypes);
                        }
                        MathUtils2.asyncTraceEndMethod.invoke(null, MathUtils2.traceTag, sanitizedLabel, iHashCode);
                    } catch (Exception e) {
                        MathUtils2.handleReflectionError(e, "asyncTraceEnd");
                    }
                }
            }
        }
        return Unit.INSTANCE;
    }
}
