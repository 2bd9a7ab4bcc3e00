/*
 * Suspension state for CaptureUploadCollector.emit: it keeps the resumed result and the step
 * label, and on resumption calls emit again with itself.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class EmitContinuation2 extends ContinuationImpl {
    public Object pendingValue;
    public final CaptureUploadCollector collector;
    public Object result;
    public int label;
    public CaptureUploadCollector savedCollector;

    public EmitContinuation2(CaptureUploadCollector collector, Continuation continuation) {
        super(continuation);
        this.collector = collector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks the call as a resumption, so emit continues from the stored
        // label.
        this.label |= Integer.MIN_VALUE;
        return this.collector.emit(null, this);
    }
}
