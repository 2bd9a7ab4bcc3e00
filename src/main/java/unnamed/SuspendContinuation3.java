/*
 * Keeps the resume state of RemoteAccess.listAllRemoteDevices; each resumption stores the
 * result, sets the sign bit of suspendState and calls that function again with null and this
 * object.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class SuspendContinuation3 extends ContinuationImpl {
    public TaggedHolder sink;

    /**
     * Result passed in when the suspended function resumes.
     */
    public Object result;

    /**
     * State of the coroutine state machine.
     */
    public int suspendState;

    @Override
    public final Object invokeSuspend(Object o) {
        this.result = o;
        this.suspendState |= Integer.MIN_VALUE;
        return RemoteAccess.listAllRemoteDevices(null, this);
    }

    public SuspendContinuation3(Continuation continuation) {
        super(continuation);
    }
}
