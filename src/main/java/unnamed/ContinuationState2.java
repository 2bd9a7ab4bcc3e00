/*
 * Holds the state of one suspended call into TokenManager.runSuspending; resuming stores the
 * result, sets the top bit of flags and re-enters runSuspending with this object.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;
public final class ContinuationState2 extends ContinuationImpl {
    public int flags;
    public Object result;
    public final TokenManager owner;

    public ContinuationState2(TokenManager owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.flags |= 0x80000000;
        return this.owner.runSuspending(this);
    }
}
