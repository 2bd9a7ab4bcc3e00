/*
 * Shared click handler for the QR scan screen: action 0 routes the click to the back handler, and
 * every other action value routes it to image selection, passing the clicked view along.
 */
package unnamed;

import ai.brironex.ui.scan.ScanQRCodeActivity;

import android.view.View;

public final class ScanClickListener implements View.OnClickListener {
    public final int action;
    public final ScanQRCodeActivity activity;
    
    public ScanClickListener(ScanQRCodeActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ScanQRCodeActivity scanQRCodeActivity = this.activity;
        switch (this.action) {
            case 0:
                ScanQRCodeActivity.onBackClicked(scanQRCodeActivity, v);
                return;
            default:
                ScanQRCodeActivity.onSelectImageClicked(scanQRCodeActivity, v);
                return;
        }
    }
}
