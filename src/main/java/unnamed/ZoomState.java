/*
 * Holds a zoom range and the current zoom, both as a ratio and as a linear value; resetZoom is the
 * only method that changes them.
 */
package unnamed;

public final class ZoomState {
    public float linearZoom;
    public final float maxZoomRatio;
    public final float minZoomRatio;
    public float zoomRatio;

    /**
     * The first argument is the maximum ratio and the second is the minimum.
     */
    public ZoomState(float f, float f2) {
        this.maxZoomRatio = f;
        this.minZoomRatio = f2;
    }

    public final float getLinearZoom() {
        return this.linearZoom;
    }

    public final float getMaxZoomRatio() {
        return this.maxZoomRatio;
    }

    public final float getMinZoomRatio() {
        return this.minZoomRatio;
    }

    public final float getZoomRatio() {
        return this.zoomRatio;
    }

    /**
     * Sets the ratio to 1 and derives linear zoom from reciprocals: (1 - 1/min) / (1/max - 1/min).
     * With min 0.5 and max 8 that is (1 - 2) / (0.125 - 2) ≈ 0.533. A range that excludes 1
     * throws, a single-point range or a min of 1 gives 0, and a max of 1 gives 1.
     */
    public final void resetZoom() {
        float max = this.maxZoomRatio;
        float min = this.minZoomRatio;
        float f = 1.0f;
        if (1.0f > max || 1.0f < min) {
            throw new IllegalArgumentException("Requested zoomRatio " + 1.0f + " is not within valid range [" + min + " , " + max + "]");
        }
        this.zoomRatio = 1.0f;
        if (max != min) {
            if (1.0f != max) {
                if (1.0f != min) {
                    float inverseMin = 1.0f / min;
                    f = (1.0f - inverseMin) / ((1.0f / max) - inverseMin);
                } else {
                    f = 0.0f;
                }
            }
        } else {
            f = 0.0f;
        }
        this.linearZoom = f;
    }
}
