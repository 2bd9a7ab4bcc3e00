/*
 * Holds the suspended state of RemoteStub.process and resumes it when a result arrives.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;
/**
 * Continuation state for {@link RemoteStub#process}.
 */
public final class RnContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final RemoteStub stub;

    public RnContinuation(RemoteStub rn, Continuation continuation) {
        super(continuation);
        this.stub = rn;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        // Stores the resumed value, sets label's top bit as a resume marker, and re-enters process
        // with this continuation.
        this.label |= Integer.MIN_VALUE;
        return this.stub.process(0, null, this);
    }
}
