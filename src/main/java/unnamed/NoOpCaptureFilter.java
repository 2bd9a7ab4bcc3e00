/*
 * A CaptureResultMatcher that rejects every capture result.
 */
package unnamed;

import android.hardware.camera2.TotalCaptureResult;

public final class NoOpCaptureFilter implements CaptureResultMatcher {
    @Override
    public final boolean matches(TotalCaptureResult totalCaptureResult) {
        return false;
    }
}
