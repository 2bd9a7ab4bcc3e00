/*
 * Capture callback that ignores cancellation, failure and completion alike, for use where a
 * callback is required but no reaction is wanted.
 */
package unnamed;

public final class NoOpListener extends CaptureCallbackBase {
    @Override
    public final void onCaptureCancelled(int i) {
    }

    @Override
    public final void onCaptureFailed(int i, CaptureFailureHolder failure) {
    }

    @Override
    public final void onCaptureCompleted(int i, CaptureResultHolder result) {
    }
}
