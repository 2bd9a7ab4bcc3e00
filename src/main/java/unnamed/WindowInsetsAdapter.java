package unnamed;

import ai.brironex.ui.bind.BindValueActivity;
import ai.brironex.ui.scan.ScanQRCodeActivity;

import android.view.View;

/**
 * Routes inset handling to a screen's static handler, passing value along.
 */
public final class WindowInsetsAdapter implements InsetsListener {
    // Selects which screen's inset handler is used: 0 for the bind screen, anything else for the scan screen
    public final int kind;
    /**
     * Forwarded unchanged as the inset argument to the chosen handler.
     */
    public final int value;

    public WindowInsetsAdapter(int value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final WindowInsetsData onApplyInsets(View view, WindowInsetsData insets) {
        int selected = this.kind;
        int inset = this.value;
        switch (selected) {
            case 0:
                return BindValueActivity.applyWindowInsets(inset, view, insets);
        }
        return ScanQRCodeActivity.applyStatusBarInset(inset, view, insets);
    }
}
