/*
 * Keeps suspension state for RelayRouter.routeToOnlineTarget: on resume it records the result,
 * sets label's sign bit and calls that method again with itself as the continuation.
 */
package unnamed;

import java.util.Iterator;

public final class FlowCollectContinuation extends ContinuationBase {
    public SuspendFunction2 collector;
    public Iterator iterator;
    public Object result;
    public int label;
    public final RelayRouter owner;

    public FlowCollectContinuation(RelayRouter owner, ContinuationBase continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return owner.routeToOnlineTarget(null, null, null, this);
    }
}
