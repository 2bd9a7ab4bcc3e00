/*
 * Records where a layout pass should start along the scroll axis: an adapter position, a pixel
 * coordinate, the fill direction and a validity flag. The coordinate comes either from the
 * helper's padded edge or from an existing child view. In the child-view case it is shifted when
 * the total space has shrunk since the last layout. The helper field must be set before either
 * assign method runs, because neither the constructor nor reset sets it.
 */
package unnamed;

import android.view.View;

public final class AnchorInfo {
    public OrientationHelper helper;
    public boolean layoutFromEnd;
    public int position;
    public int coordinate;
    public boolean valid;

    public AnchorInfo() {
        reset();
    }

    /**
     * Anchors to the padded edge on the fill side: the end after padding when filling from the
     * end, otherwise the start after padding.
     */
    public final void assignCoordinate() {
        boolean z = this.layoutFromEnd;
        OrientationHelper orientationHelper = this.helper;
        this.coordinate = z ? orientationHelper.getEndAfterPadding() : orientationHelper.getStartAfterPadding();
    }

    public final void assignFromView(int i, View view) {
        OrientationHelper orientationHelper = this.helper;
        // change of the total space since the last layout, 0 if unknown
        int i2 = Integer.MIN_VALUE == orientationHelper.mLastTotalSpace ? 0 : orientationHelper.getTotalSpace() - orientationHelper.mLastTotalSpace;
        if (i2 >= 0) {
            boolean z = this.layoutFromEnd;
            if (z) {
                int decoratedEnd = orientationHelper.getDecoratedEnd(view);
                OrientationHelper orientationHelper2 = this.helper;
                // Adds the growth in space to the view's end, so the anchor keeps its distance
                // from the end edge; e.g. a view end of 900 with 50 extra space gives a coordinate
                // of 950.
                this.coordinate = (Integer.MIN_VALUE == orientationHelper2.mLastTotalSpace ? 0 : orientationHelper2.getTotalSpace() - orientationHelper2.mLastTotalSpace) + decoratedEnd;
            } else {
                this.coordinate = orientationHelper.getDecoratedStart(view);
            }
            this.position = i;
            return;
        }
        this.position = i;
        // the space shrank: keep the anchor view visible
        if (this.layoutFromEnd) {
            // Room past the view's end once the lost space is added back; e.g. end edge 1000,
            // shrink 100 (i2 = -100) and view end 900 give 1100 - 900 = 200 and a coordinate of
            // 800.
            int endMargin = (this.helper.getEndAfterPadding() - i2) - this.helper.getDecoratedEnd(view);
            this.coordinate = this.helper.getEndAfterPadding() - endMargin;
            if (endMargin > 0) {
                int estimatedStart = this.coordinate - this.helper.getDecoratedMeasurement(view);
                int startAfterPadding = this.helper.getStartAfterPadding();
                // Compares the estimated start with the start edge, or with the view's current
                // start if that already lies before the edge. A negative result moves the
                // coordinate toward the end, by no more than endMargin.
                int min = estimatedStart - (Math.min(this.helper.getDecoratedStart(view) - startAfterPadding, 0) + startAfterPadding);
                if (min < 0) {
                    this.coordinate += Math.min(endMargin, -min);
                    return;
                }
                return;
            }
            return;
        }
        int decoratedStart = orientationHelper.getDecoratedStart(view);
        int startMargin = decoratedStart - orientationHelper.getStartAfterPadding();
        this.coordinate = decoratedStart;
        // Only a view with room before it is moved; e.g. start edge 0, view start 50, size 100,
        // end edge 120, shrink 30 give endMargin3 = -30, so the coordinate drops from 50 to 20.
        if (startMargin > 0) {
            int estimatedEnd = orientationHelper.getDecoratedMeasurement(view) + decoratedStart;
            int endMargin2 = (orientationHelper.getEndAfterPadding() - i2) - orientationHelper.getDecoratedEnd(view);
            int endMargin3 = (orientationHelper.getEndAfterPadding() - Math.min(0, endMargin2)) - estimatedEnd;
            if (endMargin3 < 0) {
                this.coordinate -= Math.min(startMargin, -endMargin3);
            }
        }
    }

    /**
     * Restores the unset state; helper is left untouched, so it survives between layouts.
     */
    public final void reset() {
        this.position = -1;
        this.coordinate = Integer.MIN_VALUE;
        this.layoutFromEnd = false;
        this.valid = false;
    }

    @Override
    public final String toString() {
        return "AnchorInfo{mPosition=" + this.position + ", mCoordinate=" + this.coordinate + ", mLayoutFromEnd=" + this.layoutFromEnd + ", mValid=" + this.valid + "}";
    }
}
