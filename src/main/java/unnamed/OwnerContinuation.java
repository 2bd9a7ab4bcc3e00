/*
 * Continuation for RemoteAccess.requestSession: invokeSuspend stores the incoming value in
 * result, sets the sign bit of label, and calls requestSession again with owner, null and this
 * object.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
public final class OwnerContinuation extends ContinuationImpl {
    public Account context;
    public Object result;
    public final RemoteAccess owner;
    public int label;

    public OwnerContinuation(RemoteAccess remoteRelayManager, ContinuationImpl completion) {
        super(completion);
        this.owner = remoteRelayManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return RemoteAccess.requestSession(this.owner, null, this);
    }
}
