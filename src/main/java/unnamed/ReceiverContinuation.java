/*
 * Continuation for ImageTransformer.transform: invokeSuspend stores the incoming value in input,
 * sets the sign bit of label, and calls transform again with null and this object.
 */
package unnamed;

public final class ReceiverContinuation extends n00 {
    public Object input;
    public int label;
    public final ImageTransformer receiver;
    public CaptureRequestBuilder result;
    public ImageTransformer owner;

    public ReceiverContinuation(ImageTransformer imageTransformer, n00 completion) {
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
