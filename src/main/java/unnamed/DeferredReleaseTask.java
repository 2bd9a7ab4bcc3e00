/*
 * Runnable that releases a CaptureRequestBuilder when run. Kind 0 calls release without a null
 * check, so a null builder throws NullPointerException there. Every other kind skips a null
 * builder quietly.
 */
package unnamed;

public final class DeferredReleaseTask implements Runnable {
    public final int kind;
    public final CaptureRequestBuilder builder;

    public DeferredReleaseTask(CaptureRequestBuilder captureRequestBuilder, int i) {
        this.kind = i;
        this.builder = captureRequestBuilder;
    }

    @Override
    public final void run() {
        int i = this.kind;
        CaptureRequestBuilder captureRequestBuilder = this.builder;
        switch (i) {
            case 0:
                captureRequestBuilder.release();
                return;
            case 1:
                if (captureRequestBuilder != null) {
                    captureRequestBuilder.release();
                    return;
                }
                return;
            default:
                if (captureRequestBuilder != null) {
                    captureRequestBuilder.release();
                    return;
                }
                return;
        }
    }
}
