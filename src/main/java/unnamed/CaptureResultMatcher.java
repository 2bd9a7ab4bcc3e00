/*
 * Predicate over a camera2 TotalCaptureResult that callers implement to accept or reject each
 * result.
 */
package unnamed;

import android.hardware.camera2.TotalCaptureResult;

public interface CaptureResultMatcher {
    public abstract boolean matches(TotalCaptureResult result);
}
