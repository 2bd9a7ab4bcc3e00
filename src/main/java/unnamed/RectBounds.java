/*
 * Holds integer rectangle edges and derives width and height by subtracting opposite edges.
 */
package unnamed;

public final class RectBounds {


    public int left;

    public int top;

    public int bottom;
    public int right;

    public final int getHeight() {
        int i = bottom - top;
        // i.e. return b - t
        return i;
    }

    public final int getWidth() {
        int i = right - left;
        // i.e. return r - l
        return i;
    }
}
