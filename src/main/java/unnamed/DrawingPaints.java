/*
 * Holds a single static Paint that every caller shares, so a change made to it by one user affects
 * all users.
 */
package unnamed;

import android.graphics.Paint;

public abstract class DrawingPaints {
    // ANTI_ALIAS_FLAG | FILTER_BITMAP_FLAG
    public static final Paint antiAliasPaint = new Paint(3);
}
