/*
 * Mutable holder for padding, size, mode, position and scale values, plus one shared table of six
 * scale factors in descending order.
 */
package unnamed;

public final class LayoutState {
    public static final float[] SCALE_FACTORS = {2.0f, 1.5f, 1.17f, 1.0f, 0.83f, 0.67f};
    public int paddingLeft;
    public int paddingTop;
    public int width;
    public int height;
    public int mode;
    public int x;
    public int y;
    public float[] scaleValues;
}
