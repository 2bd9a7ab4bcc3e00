/*
 * Layout parameters that carry an anchor view id and an anchor gravity alongside the inherited
 * size and margin settings.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class AnchorLayoutParams extends ViewGroup.MarginLayoutParams {
    public int anchorId;
    public int anchorGravity;

    public AnchorLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnchorLayoutParams(int width, int height) {
        super(width, height);
        // Only this constructor sets the defaults, -1 for no anchor and gravity 0; the other
        // constructors leave both fields at Java's zero default.
        anchorId = -1;
        anchorGravity = 0;
    }

    public AnchorLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }

    public AnchorLayoutParams(ViewGroup.MarginLayoutParams source) {
        super(source);
    }
}
