/*
 * One row of DesktopPdfFragment's file-actions popup (BindingClickAction): the popup closes, then
 * the row's action runs. The save action (the first kind) hands the PDF that the bridge last
 * downloaded to the fragment's export helper; with no PDF yet, or for another kind, the popup only
 * closes (nothing in the first commit says what those do on the page view). Written from its caller.
 */
package unnamed;

import android.view.View;
import android.widget.PopupWindow;

import java.io.File;

public final class OptionClickListener implements View.OnClickListener {
    public final PopupWindow window;
    public final DesktopPdfFragment fragment;
    public final ActionItem option;
    public final int kind;

    public OptionClickListener(PopupWindow window, DesktopPdfFragment fragment, ActionItem option, int kind) {
        this.window = window;
        this.fragment = fragment;
        this.option = option;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        window.dismiss();
        BridgeSession session = fragment.getChannel();
        if (session == null || session.released || option.type != FileActionType.DOWNLOAD) {
            return;
        }
        File pdf = session.currentPdf.invoke();
        if (pdf != null) {
            session.adapter.exportFile(pdf);
        }
    }
}
