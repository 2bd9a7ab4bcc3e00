/*
 * Saves the state of a suspended RemoteDesktopManager.requestSession call. invokeSuspend records
 * the resume value, marks the call as resumed in stateBits, and re-enters requestSession with a
 * null argument and this object. The resumed call therefore reads its inputs from these fields.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;
public final class FetchStateMachine extends ContinuationImpl {
    public int retryCount;
    public SessionRef session;
    public int stateBits;
    public PendingRequest pending;
    public Object result;
    public String tag;
    public final RemoteDesktopManager manager;

    public FetchStateMachine(RemoteDesktopManager remoteDesktopManager, Continuation continuationBase) {
        super(continuationBase);
        this.manager = remoteDesktopManager;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        // High bit marks a resumed call.
        this.stateBits |= Integer.MIN_VALUE;
        return this.manager.requestSession(null, this);
    }
}
