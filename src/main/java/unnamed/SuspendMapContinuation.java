/*
 * Holds the resumption state for a suspending fetchUploadStatus call on a RecordingApi, keeping a
 * status map across suspension.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;
import java.util.LinkedHashMap;

public final class SuspendMapContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public LinkedHashMap statusMap;
    public final RecordingApi recordingApi;

    public SuspendMapContinuation(RecordingApi recordingApi, Continuation continuationBase) {
        super(continuationBase);
        this.recordingApi = recordingApi;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the resumption with the label's sign bit and re-enters fetchUploadStatus with this
        // continuation.
        this.label |= Integer.MIN_VALUE;
        return this.recordingApi.fetchUploadStatus(null, this);
    }
}
