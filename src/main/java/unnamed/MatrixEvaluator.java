/*
 * TypeEvaluator that animates between two Matrix values by interpolating each of the nine entries,
 * and records the current fraction on the owning MatrixAnimationState.
 */
package unnamed;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

public final class MatrixEvaluator implements TypeEvaluator {
    public final MatrixAnimationState owner;
    public final float[] startValues;
    public final float[] endValues;
    /**
     * evaluate reuses these arrays and this Matrix on every call. The returned matrix is
     * overwritten by the next frame, so a caller must copy it to keep it.
     */
    public final Matrix tempMatrix;

    public MatrixEvaluator(MatrixAnimationState owner) {
        this.owner = owner;
        this.startValues = new float[9];
        this.endValues = new float[9];
        this.tempMatrix = new Matrix();
    }

    @Override
    public final Object evaluate(float f, Object obj, Object obj2) {
        Matrix startValue = (Matrix) obj;
        Matrix endValue = (Matrix) obj2;
        this.owner.fraction = f;
        float[] startValues = this.startValues;
        startValue.getValues(startValues);
        float[] endValues = this.endValues;
        endValue.getValues(endValues);
        for (int i = 0; i < 9; i++) {
            // Each result is written back into endValues in place; entry i reads only endValues[i]
            // and startValues[i], so overwriting entries one by one is harmless.
            endValues[i] = FormatHelper.interpolate(endValues[i], startValues[i], f, startValues[i]);
        }
        Matrix matrix = this.tempMatrix;
        matrix.setValues(endValues);
        return matrix;
    }
}
