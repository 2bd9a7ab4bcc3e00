/*
 * Builds a closed outline Path for a rectangle from the four corner shapes and four edge shapes of
 * a ShapeStyle. Each corner is built in its own local frame. A transform then moves it to its
 * corner of the bounds and rotates it. A second transform, anchored at that corner's end point,
 * places the edge that follows it clockwise. A second pass joins the corners with lines and
 * appends each edge; edges that reach into neighbouring corners go into a separate path, unioned
 * in at the end. When a PathCallback is given, copies of every corner and edge operation list and
 * its transform are stored on the ShadowedShapeDrawable it targets. The scratch paths, points and
 * matrices are instance fields reused by every call.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.BitSet;

public final class ShapePathBuilder {
    /**
     * Corner outlines in clockwise order: 0 top right, 1 bottom right, 2 bottom left, 3 top left.
     */
    public final OutlinePath[] sides = new OutlinePath[4];
    /**
     * Per-corner transform from the corner's local frame to view coordinates: translate to the
     * bounds corner, then rotate.
     */
    public final Matrix[] sideTransforms = new Matrix[4];
    /**
     * Per-edge transform, translated to the mapped end point of corner i with the same rotation,
     * so edge i starts where corner i ends.
     */
    public final Matrix[] contourTransforms = new Matrix[4];
    public final PointF tempPoint = new PointF();
    /**
     * Collects edges kept apart from the main outline; it is unioned into the result after the
     * loop.
     */
    public final Path interiorPath = new Path();
    /**
     * Rectangle of the current bounds, rebuilt on each call.
     */
    public final Path clipPath = new Path();
    public final OutlinePath tempEdge = new OutlinePath();
    public final float[] tempPoints = new float[2];
    public final float[] tempPoints2 = new float[2];
    public final Path cornerPath = new Path();
    public final Path edgePath = new Path();
    /**
     * Always true here, so the separate-path branch is taken whenever an edge asks for clipping or
     * overlaps a corner.
     */
    public final boolean clipEnabled = true;

    public ShapePathBuilder() {
        for (int i = 0; i < 4; ++i) {
            this.sides[i] = new OutlinePath();
            this.sideTransforms[i] = new Matrix();
            this.contourTransforms[i] = new Matrix();
        }
    }

    /**
     * When cornerSizes is non-null, its four entries replace the style's corner sizes in the same
     * clockwise order as sides; interpolation is passed to every corner and edge builder. The
     * output path is rewound first, so its previous contents are lost.
     */
    public final void buildPath(ShapeStyle shapeAppearance, float[] cornerSizes, float interpolation, RectF bounds, PathCallback pathListener, Path path) {
        path.rewind();
        this.interiorPath.rewind();
        this.clipPath.rewind();
        this.clipPath.addRect(bounds, Path.Direction.CW);

        for (int i = 0; i < 4; ++i) {
            CornerExtent cornerSize;
            if (cornerSizes == null) {
                switch (i) {
                    case 1:
                        cornerSize = shapeAppearance.bottomRightCornerSize;
                        break;
                    case 2:
                        cornerSize = shapeAppearance.bottomLeftCornerSize;
                        break;
                    case 3:
                        cornerSize = shapeAppearance.topLeftCornerSize;
                        break;
                    default:
                        cornerSize = shapeAppearance.topRightCornerSize;
                }
            } else {
                cornerSize = new FixedCornerExtent(cornerSizes[i]);
            }

            ListUtils corner;
            switch (i) {
                case 1:
                    corner = shapeAppearance.bottomRightCorner;
                    break;
                case 2:
                    corner = shapeAppearance.bottomLeftCorner;
                    break;
                case 3:
                    corner = shapeAppearance.topLeftCorner;
                    break;
                default:
                    corner = shapeAppearance.topRightCorner;
            }

            corner.buildCornerPath(this.sides[i], interpolation, cornerSize.resolve(bounds));
            // Rotation per index: 0 gives 90 degrees, 1 gives 180, 2 gives 270 and 3 gives 0,
            // turning the shared local corner shape to face each corner.
            float rotation = (float) ((i + 1) % 4 * 90);
            this.sideTransforms[i].reset();
            switch (i) {
                case 1:
                    this.tempPoint.set(bounds.right, bounds.bottom);
                    break;
                case 2:
                    this.tempPoint.set(bounds.left, bounds.bottom);
                    break;
                case 3:
                    this.tempPoint.set(bounds.left, bounds.top);
                    break;
                default:
                    this.tempPoint.set(bounds.right, bounds.top);
            }

            this.sideTransforms[i].setTranslate(this.tempPoint.x, this.tempPoint.y);
            this.sideTransforms[i].preRotate(rotation);
            // The corner's end point is mapped to view coordinates here so the edge transform can
            // be anchored on it before the second loop needs it.
            this.tempPoints[0] = this.sides[i].endX;
            this.tempPoints[1] = this.sides[i].endY;
            this.sideTransforms[i].mapPoints(this.tempPoints);
            this.contourTransforms[i].reset();
            this.contourTransforms[i].setTranslate(this.tempPoints[0], this.tempPoints[1]);
            this.contourTransforms[i].preRotate(rotation);
        }

        // The second pass needs every transform from the first, because each edge is measured
        // against the next corner's start.
        for (int i = 0; i < 4; ++i) {
            this.tempPoints[0] = this.sides[i].startX;
            this.tempPoints[1] = this.sides[i].startY;
            this.sideTransforms[i].mapPoints(this.tempPoints);
            if (i == 0) {
                // The outline begins at corner 0's start; each later corner is joined to the
                // previous edge by a straight line.
                path.moveTo(this.tempPoints[0], this.tempPoints[1]);
            } else {
                path.lineTo(this.tempPoints[0], this.tempPoints[1]);
            }

            this.sides[i].appendTo(this.sideTransforms[i], path);
            if (pathListener != null) {
                OutlinePath side = this.sides[i];
                Matrix transform = this.sideTransforms[i];
                ShadowedShapeDrawable drawable = (ShadowedShapeDrawable) pathListener.target;
                BitSet flags = drawable.shadowFlags;
                // Clears bit i for this corner; edge bits use i + 4 below.
                flags.set(i, false);
                ShadowOperation[] operations = drawable.cornerShadowOperations;
                side.connectToAngle(side.currentAngle);
                // The matrix and operations are copied because sides and sideTransforms are
                // overwritten on the next call.
                Matrix transformCopy = new Matrix(transform);
                ArrayList operationsCopy = new ArrayList(side.operations);
                operations[i] = new PathShadowOperation(operationsCopy, transformCopy);
            }

            int nextIndex = (i + 1) % 4;
            this.tempPoints[0] = this.sides[i].endX;
            this.tempPoints[1] = this.sides[i].endY;
            this.sideTransforms[i].mapPoints(this.tempPoints);
            this.tempPoints2[0] = this.sides[nextIndex].startX;
            this.tempPoints2[1] = this.sides[nextIndex].startY;
            this.sideTransforms[nextIndex].mapPoints(this.tempPoints2);
            // Edge length is the gap between corner i's end and corner i+1's start, shortened by
            // 0.001 and never negative: a 100-pixel gap gives 99.999, a zero gap gives 0.
            float cornerLength = (float) Math.hypot(this.tempPoints[0] - this.tempPoints2[0], this.tempPoints[1] - this.tempPoints2[1]);
            float edgeCenterDistance = Math.max(cornerLength - 0.001F, 0.0F);
            this.tempPoints[0] = this.sides[i].endX;
            this.tempPoints[1] = this.sides[i].endY;
            this.sideTransforms[i].mapPoints(this.tempPoints);
            float edgeEndDistance;
            // Indices 1 and 3 are the bottom and top edges, which run horizontally, so their
            // distance to the centre is measured along x; the right and left edges use y.
            if (i == 1 || i == 3) {
                edgeEndDistance = Math.abs(bounds.centerX() - this.tempPoints[0]);
            } else {
                edgeEndDistance = Math.abs(bounds.centerY() - this.tempPoints[1]);
            }

            // Each edge starts at the local origin; contourTransforms[i] places it at corner i's
            // end.
            this.tempEdge.reset(0.0F, 0.0F, 270.0F, 0.0F);
            EdgeStyle edge;
            switch (i) {
                case 1:
                    edge = shapeAppearance.bottomEdge;
                    break;
                case 2:
                    edge = shapeAppearance.leftEdge;
                    break;
                case 3:
                    edge = shapeAppearance.topEdge;
                    break;
                default:
                    edge = shapeAppearance.rightEdge;
            }

            edge.buildEdgePath(edgeCenterDistance, edgeEndDistance, interpolation, this.tempEdge);
            this.cornerPath.reset();
            this.tempEdge.appendTo(this.contourTransforms[i], this.cornerPath);
            if (this.clipEnabled && (edge.requiresClipping() || this.hasVisibleEdge(this.cornerPath, i) || this.hasVisibleEdge(this.cornerPath, nextIndex))) {
                // Edges that cross the neighbouring corners are kept in a separate path outside the bounds.
                this.cornerPath.op(this.cornerPath, this.clipPath, Path.Op.DIFFERENCE);
                this.tempPoints[0] = this.tempEdge.startX;
                this.tempPoints[1] = this.tempEdge.startY;
                this.contourTransforms[i].mapPoints(this.tempPoints);
                // The separate edge starts with its own moveTo, since it is not joined to the main
                // outline.
                this.interiorPath.moveTo(this.tempPoints[0], this.tempPoints[1]);
                this.tempEdge.appendTo(this.contourTransforms[i], this.interiorPath);
            } else {
                this.tempEdge.appendTo(this.contourTransforms[i], path);
            }

            if (pathListener != null) {
                Matrix transform = this.contourTransforms[i];
                ShadowedShapeDrawable drawable = (ShadowedShapeDrawable) pathListener.target;
                drawable.shadowFlags.set(i + 4, false);
                ShadowOperation[] operations = drawable.edgeShadowOperations;
                this.tempEdge.connectToAngle(this.tempEdge.currentAngle);
                Matrix transformCopy = new Matrix(transform);
                ArrayList operationsCopy = new ArrayList(this.tempEdge.operations);
                operations[i] = new PathShadowOperation(operationsCopy, transformCopy);
            }
        }

        // Closing after all four corners and edges joins the top edge back to corner 0's start.
        path.close();
        this.interiorPath.close();
        if (!this.interiorPath.isEmpty()) {
            // The union runs only when some edge went to interiorPath; otherwise the outline is
            // left as built.
            path.op(this.interiorPath, Path.Op.UNION);
        }
    }

    /**
     * Appends the outline of corner index to edgePath and replaces crossPath with its intersection
     * with that outline, since Path.op with one path argument stores the result in the receiver.
     * Returns true when the intersection's bounds are non-empty.
     */
    public final boolean hasVisibleEdge(Path crossPath, int index) {
        this.edgePath.reset();
        this.sides[index].appendTo(this.sideTransforms[index], this.edgePath);
        RectF bounds = new RectF();
        crossPath.computeBounds(bounds, true);
        this.edgePath.computeBounds(bounds, true);
        crossPath.op(this.edgePath, Path.Op.INTERSECT);
        crossPath.computeBounds(bounds, true);
        if (!bounds.isEmpty()) {
            return true;
        } else {
            return bounds.width() > 1.0F && bounds.height() > 1.0F;
        }
    }
}
