/*
 * Shows one of two string resources as a popup on the bridge activity's root view, and picks the
 * first when useFirstMessage is true.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import ai.brironex.ui.editor.NativeBridge;
import ai.brironex.R;

import android.widget.PopupWindow;

public final class BridgeMessageAction implements Function0 {
    public final boolean useFirstMessage;
    public final NativeBridge bridge;

    public BridgeMessageAction(NativeBridge nativeBridge, boolean z) {
        this.useFirstMessage = z;
        this.bridge = nativeBridge;
    }

    @Override
    public final Object invoke() {
        NativeBridge nativeBridge = this.bridge;
        String string;
        if (this.useFirstMessage) {
            string = nativeBridge.getActivity().getString(R.string.note_marked_processed);
        } else {
            string = nativeBridge.getActivity().getString(R.string.note_marked_unprocessed);
        }
        PopupWindow popupWindow = ToastUtils.currentToast;
        // The text is read from the activity's resources at call time, so it follows the current
        // configuration.
        ToastUtils.INSTANCE.showToast(nativeBridge.getActivity().activity, null, string, null, null);
        return Unit.INSTANCE;
    }
}
