/*
 * Saves the state of a suspended DesktopRemoteClient.invokeDesktop call. invokeSuspend stores the
 * resume value, sets the high bit of stateBits, and calls invokeDesktop again with null arguments
 * and this object. The resumed call therefore has to take its inputs from these fields and not
 * from its arguments.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;
public final class ResultStateMachine extends ContinuationImpl {
    public int stateBits;
    public String tag;
    public long timeout;
    public String key;
    public Object result;
    public String token;
    public final DesktopRemoteClient client;
    public String name;

    public ResultStateMachine(DesktopRemoteClient desktopRemoteClient, Continuation continuationBase) {
        super(continuationBase);
        this.client = desktopRemoteClient;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        // High bit marks a resumed call.
        this.stateBits |= Integer.MIN_VALUE;
        return this.client.invokeDesktop(null, null, null, 0L, this);
    }
}
