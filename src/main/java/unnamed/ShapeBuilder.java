/*
 * Collects the corner shapes, corner sizes and edge shapes for all four corners and copies them
 * into a new ShapeModel. The fields are untyped Objects, so a value of the wrong type only shows
 * up as a ClassCastException in build. The no-argument constructor fills every slot with defaults:
 * DefaultCornerShape corners, zero FixedSize sizes and EdgeShape edges.
 */
package unnamed;

public final class ShapeBuilder {
    public Object topLeftCorner;
    public Object topRightCorner;
    public Object bottomRightCorner;
    public Object bottomLeftCorner;
    public Object topLeftSize;
    public Object topRightSize;
    public Object bottomRightSize;
    public Object bottomLeftSize;
    public Object topLeftEdge;
    public Object topRightEdge;
    public Object bottomRightEdge;
    public Object bottomLeftEdge;

    /**
     * Leaves all twelve fields null. Casting null never fails, so build then passes nulls into the
     * model unless the caller sets each field.
     */
    public ShapeBuilder(int i) {
    }

    public ShapeBuilder() {
        this.topLeftCorner = new DefaultCornerShape();
        this.topRightCorner = new DefaultCornerShape();
        this.bottomRightCorner = new DefaultCornerShape();
        this.bottomLeftCorner = new DefaultCornerShape();
        this.topLeftSize = new FixedSize(0.0f);
        this.topRightSize = new FixedSize(0.0f);
        this.bottomRightSize = new FixedSize(0.0f);
        this.bottomLeftSize = new FixedSize(0.0f);
        this.topLeftEdge = new EdgeShape();
        this.topRightEdge = new EdgeShape();
        this.bottomRightEdge = new EdgeShape();
        this.bottomLeftEdge = new EdgeShape();
    }

    public ShapeModel build() {
        // All twelve fields assigned below replace what this constructor set. Only references are
        // copied, so models built twice share the same part objects.
        ShapeModel model = new ShapeModel(0);
        model.topLeftCorner = (CornerShape) this.topLeftCorner;
        model.topRightCorner = (CornerShape) this.topRightCorner;
        model.bottomRightCorner = (CornerShape) this.bottomRightCorner;
        model.bottomLeftCorner = (CornerShape) this.bottomLeftCorner;
        model.topLeftSize = (SizeSpec) this.topLeftSize;
        model.topRightSize = (SizeSpec) this.topRightSize;
        model.bottomRightSize = (SizeSpec) this.bottomRightSize;
        model.bottomLeftSize = (SizeSpec) this.bottomLeftSize;
        model.topLeftEdge = (EdgeShape) this.topLeftEdge;
        model.topRightEdge = (EdgeShape) this.topRightEdge;
        model.bottomRightEdge = (EdgeShape) this.bottomRightEdge;
        model.bottomLeftEdge = (EdgeShape) this.bottomLeftEdge;
        return model;
    }
}
