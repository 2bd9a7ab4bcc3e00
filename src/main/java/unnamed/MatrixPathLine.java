/*
 * Path operation that draws a straight line to targetX and targetY, given in coordinates before
 * the supplied matrix is applied.
 */
package unnamed;
import com.google.android.material.shape.ShapePath.PathOperation;

import android.graphics.Matrix;
import android.graphics.Path;

public final class MatrixPathLine extends PathOperation {
    public float targetX;
    public float targetY;

    @Override
    public final void applyToPath(Matrix matrix, Path path) {
        Matrix matrix2 = this.matrix;
        // The path is mapped through the inverse, the line is added, then the path is mapped back,
        // so the target is in the matrix's untransformed space.
        matrix.invert(matrix2);
        path.transform(matrix2);
        path.lineTo(this.targetX, this.targetY);
        path.transform(matrix);
    }
}
