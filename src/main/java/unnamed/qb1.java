/*
 * Draws a pointed outline: L is the given height less 0.001, and getEdgePath starts left of centerX, passes
 * a tip at centerX and ends at the mirrored point on the right.
 */
package unnamed;
import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.ShapePath;

public final class qb1 extends EdgeTreatment {
    public final float L;
    public qb1(float bottomHeight) {
        this.L = bottomHeight - 0.001f;
    }
    @Override
    public final void getEdgePath(float startX, float centerX, float arcBottomY, ShapePath builder) {
        // Example: L 10 gives s about 7.07, f about 7.07 and f2 about -4.14, so both side points
        // sit at y about 2.93.
        double d = L;
        // x offset from the tip x
        float s = (float) ((Math.sqrt(2.0) * d) / 2.0);
        // y offset from the tip y
        float f = (float) Math.sqrt(Math.pow(d, 2.0) - Math.pow(s, 2.0));
        // y offset from the top
        float f2 = (float) -((Math.sqrt(2.0) * d) - d);

        builder.reset(centerX - s, f2 + f, 270.0f, 0.0f);
        builder.lineTo(centerX, f2);
        builder.lineTo(centerX + s, f2 + f);
    }
}
