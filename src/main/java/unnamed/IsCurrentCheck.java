/*
 * Wraps CaptureUploadLambda.isUploadStillValid as a no-argument function over an upload target and
 * MainActivity captured at construction, returning the answer as a Boolean. The base constructor
 * records it as an arity-0 reference to isCurrent on CaptureUploadLambda.
 */
package unnamed;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

import ai.brironex.MainActivity;
import ai.brironex.data.sync.CaptureUploadTarget;

public final class IsCurrentCheck extends FunctionReferenceImpl implements Function0 {
    public final CaptureUploadTarget uploadTarget;
    public final MainActivity mainActivity;

    public IsCurrentCheck(CaptureUploadTarget captureUploadTarget, MainActivity mainActivity) {
        super(0, CaptureUploadLambda.class, "isCurrent", "invokeSuspend$isCurrent(Lai/brironex/data/sync/CaptureUploadTarget;Lai/brironex/MainActivity;)Z", 0);
        this.uploadTarget = captureUploadTarget;
        this.mainActivity = mainActivity;
    }

    @Override
    public final Object invoke() {
        return Boolean.valueOf(CaptureUploadLambda.isUploadStillValid(this.uploadTarget, this.mainActivity));
    }
}
