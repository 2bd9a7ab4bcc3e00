/*
 * Holds the state of a suspended ThumbnailRenderer.render call. On resume it stores the result,
 * sets the sign bit on the label and re-enters render with itself.
 */
package unnamed;

public final class SuspendResultContinuation extends ContinuationBase {
    public int label;
    public Object result;
    public final ThumbnailRenderer owner;

    public SuspendResultContinuation(ThumbnailRenderer value, ContinuationBase completion) {
        super(completion);
        this.owner = value;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        this.result = $result;
        this.label |= Integer.MIN_VALUE;
        return owner.render(null, this);
    }
}
