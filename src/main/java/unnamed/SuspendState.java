/*
 * A continuation frame for a suspending call into SuspendCallee. It keeps the call's result and
 * label between suspensions. When the call resumes, the frame stores the result, sets the sign bit
 * of label and calls the delegate again with itself.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendState extends ContinuationImpl {
    public SuspendCallee callee;
    public final SuspendCallee delegate;
    public ImageLoaderEngine frame;
    public Object result;
    public int label;

    public SuspendState(SuspendCallee delegate, ContinuationImpl completion) {
        super(completion);
        this.delegate = delegate;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // flags the frame as resumed before re-entering the callee
        this.label |= Integer.MIN_VALUE;
        return this.delegate.call(null, this);
    }
}
