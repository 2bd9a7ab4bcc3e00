/*
 * Resumption state for ResultUtils.awaitWithTimeout. It stores the resumed result, sets the top
 * bit of label, and calls back in with a zero timeout, a null argument and itself.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class SuspendContinuation5 extends ContinuationImpl {
    public int label;
    public CallbackInfo owner;
    public Object result;

    public SuspendContinuation5(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= 0x80000000;
        return ResultUtils.awaitWithTimeout(0L, null, this);
    }
}
