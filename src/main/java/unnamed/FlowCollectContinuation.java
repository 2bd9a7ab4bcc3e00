/*
 * Keeps suspension state for RelayRouter.routeToOnlineTarget: on resume it records the result,
 * sets label's sign bit and calls that method again with itself as the continuation.
 */
package unnamed;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;
import java.util.Iterator;

public final class FlowCollectContinuation extends ContinuationImpl {
    public Function2 collector;
    public Iterator iterator;
    public Object result;
    public int label;
    public final RelayRouter owner;

    public FlowCollectContinuation(RelayRouter owner, Continuation continuation) {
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
