/*
 * Continuation for ImageTransformer.transform: invokeSuspend stores the incoming value in input,
 * sets the sign bit of label, and calls transform again with null and this object.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
public final class ReceiverContinuation extends ContinuationImpl {
    public Object input;
    public int label;
    public final ImageTransformer receiver;
    public CaptureRequestBuilder result;
    public ImageTransformer owner;

    public ReceiverContinuation(ImageTransformer imageTransformer, ContinuationImpl completion) {
        super(completion);
        this.receiver = imageTransformer;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.input = obj;
        this.label |= Integer.MIN_VALUE;
        return this.receiver.transform(null, this);
    }
}
