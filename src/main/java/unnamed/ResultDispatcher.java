/*
 * Delivers an image result's drawable to a sink. Success results and error results both carry a
 * drawable, and the sink receives it in either case. Any other result type goes to failBranch, and
 * the sink receives nothing.
 */
package unnamed;
import coil.request.ImageResult;

public final class ResultDispatcher implements FetchResult {
    public final DrawableSink target;
    public final ImageResult result;

    public ResultDispatcher(DrawableSink drawableSink, ImageResult imageResult) {
        this.target = drawableSink;
        this.result = imageResult;
    }

    @Override
    public final void dispatch() {
        ImageResult imageResult = this.result;
        boolean success = imageResult instanceof SuccessResult2;
        DrawableSink sink = this.target;
        if (success) {
            sink.onDrawable(((SuccessResult2) imageResult).drawable);
        } else if (imageResult instanceof DrawableErrorResult) {
            sink.onDrawable(((DrawableErrorResult) imageResult).drawable);
        } else {
            Logger2.failBranch();
        }
    }
}
