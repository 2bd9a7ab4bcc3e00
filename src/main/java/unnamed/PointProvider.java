/*
 * Supplies a PointF for an integer index, with the mapping left to implementations.
 */
package unnamed;

import android.graphics.PointF;

public interface PointProvider {
    PointF getPoint(int i);
}
