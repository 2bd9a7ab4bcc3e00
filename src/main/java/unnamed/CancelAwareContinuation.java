/*
 * Holds the resume state of RpcClient.runCall, including a job and a CancellationException. On
 * resume it saves the result, sets the sign bit of label and calls runCall again with itself,
 * passing null for the other arguments.
 */
package unnamed;
import kotlinx.coroutines.Job;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;
import java.util.concurrent.CancellationException;

public final class CancelAwareContinuation extends ContinuationImpl {
    public final RpcClient client;
    public int label;
    public Job job;
    public Object result;
    public CancellationException cancellation;

    public CancelAwareContinuation(RpcClient rpcClient, Continuation continuationBase) {
        super(continuationBase);
        this.client = rpcClient;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return RpcClient.runCall(this.client, null, null, null, this);
    }
}
