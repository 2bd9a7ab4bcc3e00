/*
 * Mutable tracking state for one pointer's position, drag and scale.
 */
package unnamed;

public final class PointerState {
   public int pointerId;
   public float startX;
   public float startY;
   public float lastX;
   public float lastY;
   public boolean dragging;
   public float scale = 1.0F;
}
