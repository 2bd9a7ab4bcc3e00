/*
 * Continuation state object for a suspending InsetsBounds.collect call: each resume stores the
 * incoming result in lastResult, sets the top bit of stateFlags and re-enters owner.collect with a
 * null first argument and this object.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;
import java.util.ArrayList;

public final class SuspendStateCollector extends ContinuationImpl {
    public int stateFlags;
    public ArrayList pending;
    public ArrayList results;
    public Object lastResult;
    public final InsetsBounds owner;

    @Override
    public Object invokeSuspend(Object obj) {
        this.lastResult = obj;
        this.stateFlags |= Integer.MIN_VALUE;
        return this.owner.collect(null, this);
    }

    public SuspendStateCollector(InsetsBounds bounds, Continuation continuation) {
        super(continuation);
        this.owner = bounds;
    }
}
