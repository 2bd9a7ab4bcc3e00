/*
 * Wraps an arc edge shape and reports itself as an offset edge, delegating drawing with the edge's
 * center shifted back by a fixed offset.
 */
package unnamed;

public final class OffsetEdgeTreatment extends ShapeBase {
    public final ArcPathShape delegate;
    public final float offset;

    public OffsetEdgeTreatment(ArcPathShape arcPathShape, float offset) {
        this.delegate = arcPathShape;
        this.offset = offset;
    }

    @Override
    public final void getEdgePath(float length, float center, float interpolation, PathBuilder pathBuilder) {
        // For example, with an offset of 4, a center of 10 is passed on as 6.
        this.delegate.getEdgePath(length, center - this.offset, interpolation, pathBuilder);
    }

    @Override
    public final boolean isOffsetEdge() {
        return true;
    }
}
