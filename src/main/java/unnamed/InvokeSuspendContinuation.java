/*
 * Holds the resumption state for a suspending releaseChannel call on a RemoteConnection; its
 * fields keep values across suspension points.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;
public final class InvokeSuspendContinuation extends ContinuationImpl {
    public int spilledIndex;
    public int spilledCount;
    public Object result;
    public int label;
    public LockHandle lockHandle;
    public final RemoteConnection connection;

    public InvokeSuspendContinuation(RemoteConnection remoteConnection, Continuation continuationBase) {
        super(continuationBase);
        this.connection = remoteConnection;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label to mark a resumption, then re-enters releaseChannel with this
        // object so it continues from the saved label.
        this.label |= Integer.MIN_VALUE;
        return RemoteConnection.releaseChannel(this.connection, null, this);
    }
}
