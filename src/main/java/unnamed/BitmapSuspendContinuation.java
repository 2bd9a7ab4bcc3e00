/*
 * Holds a bitmap, request, options and source between suspensions of ImageRequestRunner.execute.
 * Each resume stores the result, sets the top bit of state and calls execute again with this
 * object as its continuation.
 */
package unnamed;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;
import android.graphics.Bitmap;

public final class BitmapSuspendContinuation extends ContinuationImpl {
    public int state;
    public ImageRequest decoder;
    public Bitmap bitmap;
    public Startable request;
    public Object result;
    public ResponseCallback3 options;
    public ImageRequestRunner source;
    public final ImageRequestRunner owner;

    BitmapSuspendContinuation(ImageRequestRunner owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.state |= 0x80000000;
        return ImageRequestRunner.execute(owner, null, 0, this);
    }
}
