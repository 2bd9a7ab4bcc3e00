/*
 * Continuation for RemoteRelayManager.requestSession: invokeSuspend stores the incoming value in
 * result, sets the sign bit of label, and calls requestSession again with owner, null and this
 * object.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
public final class OwnerContinuation extends ContinuationImpl {
    public Account context;
    public Object result;
    public final RemoteRelayManager owner;
    public int label;

    public OwnerContinuation(RemoteRelayManager remoteRelayManager, ContinuationImpl completion) {
        super(completion);
        this.owner = remoteRelayManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return RemoteRelayManager.requestSession(this.owner, null, this);
    }
}
