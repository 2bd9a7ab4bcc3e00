/*
 * Carries RecordingController.stopCapture's state across suspensions: invokeSuspend stores the
 * resumed value and calls stopCapture again with this object.
 */
package unnamed;

/**
 * Resume state for [RecordingController.stopCapture].
 */
public final class ResumeContinuation3 extends ContinuationBase {
    public final RecordingController owner;
    public AudioEncoderState stateFlow;
    public Object result;
    public int label;

    public ResumeContinuation3(RecordingController owner, ContinuationBase continuation) {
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
