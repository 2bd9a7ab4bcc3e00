/*
 * Holds the state of a suspended ThumbnailRenderer.render call. On resume it stores the result,
 * sets the sign bit on the label and re-enters render with itself.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;
public final class SuspendResultContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final ThumbnailRenderer owner;

    public SuspendResultContinuation(ThumbnailRenderer value, Continuation completion) {
        super(completion);
        this.owner = value;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return owner.render(null, this);
    }
}
