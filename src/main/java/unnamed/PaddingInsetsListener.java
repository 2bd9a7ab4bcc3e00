/*
 * Insets listener that adds the received system insets to a view's left, top and right padding and
 * can also set its height to a fixed value plus the top inset. The insets are returned unchanged
 * to the caller.
 */
package unnamed;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;

import android.view.View;

public final class PaddingInsetsListener implements OnApplyWindowInsetsListener {
    public final int heightOverride;
    public final int paddingLeft;
    public final int paddingRight;
    public final int paddingTop;
    public final View targetView;

    public PaddingInsetsListener(View view, int heightOverride, int paddingLeft, int paddingTop, int paddingRight) {
        this.heightOverride = heightOverride;
        this.targetView = view;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insetsCompat) {
        Insets insets = insetsCompat.getInsets(7);
        int height = this.heightOverride;
        View view2 = this.targetView;
        // A negative heightOverride leaves the height alone; with 56 and a top inset of 24, the
        // height becomes 80.
        if (height >= 0) {
            view2.getLayoutParams().height = height + insets.top;
            view2.setLayoutParams(view2.getLayoutParams());
        }
        // Padding is rebuilt from the constructor values on every call, so repeated insets do not
        // add up; bottom padding keeps its current value.
        view2.setPadding(this.paddingLeft + insets.left, this.paddingTop + insets.top, this.paddingRight + insets.right, view2.getPaddingBottom());
        return insetsCompat;
    }
}
