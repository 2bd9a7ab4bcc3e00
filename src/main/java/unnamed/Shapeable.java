/*
 * Lets callers set a shape appearance model on implementing objects.
 */
package unnamed;

import com.google.android.material.shape.ShapeAppearanceModel;

/**
 * Something whose shape appearance model can be set.
 */
public interface Shapeable {
  void setShapeAppearanceModel(ShapeAppearanceModel shapeAppearanceModel);
}
