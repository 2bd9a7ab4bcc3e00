/*
 * On show, sets the host's behaviour to state 3 and, for the two recording dialogs, loads their
 * web view.
 */
package unnamed;

import android.content.DialogInterface;

public final class DialogShowListener implements DialogInterface.OnShowListener {

    public final int kind;

    public final Host host;

    public DialogShowListener(Host host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        Host host = this.host;
        // `kind` decides how `host` is cast, so it must match the host's real type or a
        // `ClassCastException` follows.
        switch (this.kind) {
            case 0:
                RecordingFinish recordingFinish = (RecordingFinish) host;
                recordingFinish.getBehavior().setState(3);
                RecordingSetupWebView recordingSetupWebView = recordingFinish.webView;
                // Case 0 loads only when the web view is non-null, while case 1 calls `load` with
                // no check.
                if (recordingSetupWebView != null) {
                    recordingSetupWebView.load();
                }
                break;
            case 1:
                RecordingSetupDialog recordingSetupDialog = (RecordingSetupDialog) host;
                recordingSetupDialog.getBehavior().setState(3);
                recordingSetupDialog.webView.load();
                break;
            default:
                ((BottomSheet) host).getBehavior().setState(3);
                break;
        }
    }
}
