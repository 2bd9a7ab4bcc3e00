/*
 * Holds the locals of DesktopUploader.handleUploadRequest across its suspension points.
 * invokeSuspend stores the resumed value and re-enters that method.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;
import org.json.JSONArray;
import org.json.JSONObject;

public final class UploadRequestContinuation extends ContinuationImpl {
    public Object result;
    public int suspendFlags;
    public JSONArray items;
    public JSONObject payload;
    public StateHolder state;
    public ServerEndpoint session;
    public String accessToken;
    public String requestUrl;
    public final DesktopUploader owner;
    public String errorMessage;
    public long timestamp;
    public String responseText;

    public UploadRequestContinuation(DesktopUploader owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // the sign bit marks a resumed call
        this.suspendFlags |= Integer.MIN_VALUE;
        // The arguments are null because the method reads its state from this object on a resumed
        // call.
        return this.owner.handleUploadRequest(null, null, this);
    }
}
