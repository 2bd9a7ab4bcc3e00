/*
 * Holds SessionClient.open's saved locals between suspensions. On resumption, invokeSuspend stores
 * the result, sets label's sign bit with Integer.MIN_VALUE and calls open again with this object
 * as its continuation.
 */
package unnamed;

import java.io.Serializable;

public final class ConnectContinuation extends CoroutineContinuation {
    public Serializable attachment;
    public SocketHolder socketRef;
    public ValueRef endpointRef;
    public ConnectCallback callback;
    public ValueRef timeoutRef;
    public boolean done;
    public Object result;
    public int label;
    public Object savedState;
    public final SessionClient client;

    public ConnectContinuation(SessionClient sessionClient, CoroutineContinuation coroutineContinuation) {
        super(coroutineContinuation);
        this.client = sessionClient;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.client.open(false, null, this);
    }
}
