/*
 * Stores what EnterpriseHubService.fetch needs across suspension: the owning service, four saved
 * values, the last result and the suspendState step counter. invokeSuspend records the resumed
 * value, flags the state and calls fetch again, with null as the second argument and this object
 * as the continuation.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Continuation holding the state of a suspended {@link EnterpriseHubService} call.
 */
public final class RelayContinuation extends ContinuationImpl {
    // Reference to the outer class instance
    public final EnterpriseHubService this$0;

    // State variables used to preserve local variables across suspension points
    public String name;
    public String key;
    public JSONArray values;
    public String label;

    // Stores the intermediate result passed from a previous suspension
    public Object result;

    // Bit-masked index used by the coroutine state machine to track execution progress
    public int suspendState;

    /**
     * @param owner  The EnterpriseHubService instance this continuation belongs to.
     * @param value  The parent continuation.
     */
    public RelayContinuation(EnterpriseHubService owner, Continuation value) {
        super(value);
        this.this$0 = owner;
    }

    /**
     * Resumes the suspended function with the given result.
     */
    @Override
    public final Object invokeSuspend(Object o) throws JSONException, ApiException {
        result = o;
        // Only the sign bit is set, so the lower bits keep the step reached before suspension.
        suspendState |= Integer.MIN_VALUE;
        // Initiates the underlying function with this continuation instance
        return EnterpriseHubService.fetch(this$0, null, this);
    }
}
