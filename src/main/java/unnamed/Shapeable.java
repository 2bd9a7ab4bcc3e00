/*
 * Lets callers set an rr2 shape appearance model on implementing objects.
 */
package unnamed;

/**
 * Something whose shape appearance model can be set.
 */
public interface Shapeable {
  void setShapeAppearanceModel(rr2 shapeAppearanceModel);
}
