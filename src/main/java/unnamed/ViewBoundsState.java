/*
 * Holds a view's bounds, null until assigned, together with the PreviewTransform given at
 * construction as its hitArea.
 */
package unnamed;

import android.graphics.PointF;
import android.graphics.Rect;

public final class ViewBoundsState extends StateBase {
    public Rect bounds = null;
    public final PreviewTransform hitArea;

    static {
        new PointF(2.0f, 2.0f);
    }

    public ViewBoundsState(PreviewTransform previewTransform) {
        this.hitArea = previewTransform;
    }
}
