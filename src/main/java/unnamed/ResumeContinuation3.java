/*
 * Carries RecordingController.stopCapture's state across suspensions: invokeSuspend stores the
 * resumed value and calls stopCapture again with this object.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;
/**
 * Resume state for [RecordingController.stopCapture].
 */
public final class ResumeContinuation3 extends ContinuationImpl {
    public final RecordingController owner;
    public AudioEncoderState stateFlow;
    public Object result;
    public int label;

    public ResumeContinuation3(RecordingController owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        // Setting the sign bit of label marks this call as a resumption rather than a fresh start.
        this.label |= Integer.MIN_VALUE;
        return RecordingController.stopCapture(this.owner, this);
    }
}
