/*
 * Resumption state for ImageFactory.awaitResult: invokeSuspend stores the delivered result, sets
 * the top bit of label and calls awaitResult again with this continuation.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class SuspendContinuation4 extends ContinuationImpl {
    public int label;
    public Object result;

    public SuspendContinuation4(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return ImageFactory.awaitResult(null, this);
    }
}
