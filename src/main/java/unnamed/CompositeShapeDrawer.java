/*
 * Draws a list of shape drawers, in list order, as a single drawer.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.Iterator;

public final class CompositeShapeDrawer extends ShapeDrawer {
    public final ArrayList shapes;
    public final Matrix matrix;

    public CompositeShapeDrawer(ArrayList shapes, Matrix matrix) {
        this.shapes = shapes;
        this.matrix = matrix;
    }

    @Override
    public final void draw(Matrix matrix, DrawState drawState, int i, Canvas canvas) {
        Iterator it = this.shapes.iterator();
        while (it.hasNext()) {
            ((ShapeDrawer) it.next()).draw(this.matrix, drawState, i, canvas);
        }
    }
}
