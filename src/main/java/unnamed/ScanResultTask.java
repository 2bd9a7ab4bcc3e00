/*
 * Runnable that hands a scanned string to ScanQRCodeActivity.handleQrCodeScanned. Mode 0 is a code
 * from the camera and any other mode the payload posted from onCreate.
 */
package unnamed;

import ai.brironex.ui.scan.ScanQRCodeActivity;

public final class ScanResultTask implements Runnable {
    public final ScanQRCodeActivity activity;
    public final /* synthetic */ int mode;
    public final String value;

    public /* synthetic */ ScanResultTask(ScanQRCodeActivity activity, String str, int i) {
        this.mode = i;
        this.activity = activity;
        this.value = str;
    }

    @Override
    public final void run() {
        // Fields are copied to locals; the mode set in the constructor decides the branch, so other
        // nonzero values behave like 1.
        int i = this.mode;
        String str = this.value;
        ScanQRCodeActivity activity = this.activity;
        switch (i) {
            case 0:
                activity.handleQrCodeScanned(str);
                return;
            default:
                activity.handleQrCodeScanned(str);
                return;
        }
    }
}
