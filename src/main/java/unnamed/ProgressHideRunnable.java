/*
 * Runnable that shows or hides a BaseProgressIndicator progress view. Case 0 makes it visible; any other index stops
 * its current drawable and then hides the view.
 */
package unnamed;
import com.google.android.material.progressindicator.BaseProgressIndicator;

import android.os.SystemClock;

public final class ProgressHideRunnable implements Runnable {
    public final int caseIndex;
    public final BaseProgressIndicator owner;

    public ProgressHideRunnable(BaseProgressIndicator owner, int caseIndex) {
        this.caseIndex = caseIndex;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int caseIndex = this.caseIndex;
        BaseProgressIndicator view = owner;
        switch (caseIndex) {
            case 0: {
                if (view.C > 0) {
                    SystemClock.uptimeMillis();
                }
                // 0 is View.VISIBLE.
                view.setVisibility(0);
                return;
            }
            default: {
                ((zb0) view.getCurrentDrawable()).d(false, false, true);
                // Hides the view only when neither the progress drawable nor the indeterminate
                // drawable is still visible. 4 is View.INVISIBLE, which keeps the view's layout
                // space.
                if ((view.getProgressDrawable() == null || !view.getProgressDrawable().isVisible())
                        && (view.getIndeterminateDrawable() == null || !view.getIndeterminateDrawable().isVisible())) {
                    view.setVisibility(4);
                }
                return;
            }
        }
    }
}
