/*
 * Draws an indeterminate progress indicator, taking geometry from a DrawingDelegate and segment
 * positions from the AnimatorHolder's active indicators. When the system animator duration scale
 * is zero and a static indicator is supplied, drawing and visibility go to that static drawable
 * instead. For contiguous specs it also fills the track in the gaps between segments, so the track
 * and the segments together cover the whole circle. setVisible cancels or starts the animator to
 * match visibility.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.provider.Settings;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public final class IndeterminateDrawable extends BaseIndicatorDrawable {

    /**
     * draw, the intrinsic size getters and setVisible all dereference this without a null check,
     * so it must be set before any of them runs.
     */
    public DrawingDelegate drawingDelegate;
    /**
     * Its activeIndicators list supplies the segments drawn each frame, and its animator is
     * started and cancelled from setVisible.
     */
    public AnimatorHolder indicatorState;
    /**
     * Optional. When it is null, the animated path is used even with animations disabled.
     */
    public StaticIndicatorDrawable staticIndicator;

    public IndeterminateDrawable(
            @NonNull Context context, @NonNull IndicatorSpec indicatorSpec) {
        super(context, indicatorSpec);
    }

    @Override
    public final void draw(@NonNull final Canvas canvas) {
        // getClipBounds also writes the current clip into clipBounds as a side effect.
        if (getBounds().isEmpty() || !isVisible() || !canvas.getClipBounds(clipBounds)) {
            // Escape if bounds are empty, we are not visible, or the canvas is empty.
            return;
        }

        IndicatorSpec spec = baseSpec;
        // The global setting is read on every draw and is only consulted when an
        // animatorScaleProvider is present. A missing static indicator falls through to normal
        // animated drawing.
        if (animatorScaleProvider != null && Settings.Global.getFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f) == 0.0f) {
            // If animation is disabled, show a static indicator instead.
            if (staticIndicator != null) {
                staticIndicator.setBounds(getBounds());
                // Tinted with the first indicator color, so the spec's color array must not be
                // empty.
                staticIndicator.setTint(spec.indicatorColors[0]);
                staticIndicator.draw(canvas);
                return;
            }
        }

        // This outer save pairs with the final restore and undoes whatever transform adjustCanvas
        // applies.
        canvas.save();
        // Besides the grow fraction, the delegate learns whether a show or a hide animation is
        // currently running.
        drawingDelegate.adjustCanvas(canvas, getBounds(), getGrowFraction(), (showAnimator != null && showAnimator.isRunning()), (hideAnimator != null && hideAnimator.isRunning()));

        final int alpha = totalAlpha;
        final int arcDirection = spec.arcDirection;
        // spec already has the static type IndicatorSpec, so the instanceof test only rules out
        // null; the result is true for a non-null spec with contiguousIndicator set.
        final boolean isContiguousSpec = spec instanceof IndicatorSpec && spec.contiguousIndicator;
        // A contiguous spec with arcDirection 0 and no effect draws the track as one full ring
        // instead of filling each gap separately.
        final boolean centerFullSpinningIndicatorOnTrack =
                isContiguousSpec && arcDirection == 0 && !spec.hasEffect(false);

        if (centerFullSpinningIndicatorOnTrack) {
            // Fill the whole track.
            drawingDelegate.fillTrack(canvas, paint, 0, 1, spec.trackColor, alpha, 0);
        } else if (isContiguousSpec) {
            // This needs at least one active indicator; an empty list throws here.
            ActiveIndicator firstSegment = (ActiveIndicator) ((ArrayList) indicatorState.activeIndicators).get(0);
            ArrayList segments = (ArrayList) indicatorState.activeIndicators;
            ActiveIndicator lastSegment = (ActiveIndicator) segments.get(segments.size() - 1);

            // Fill the track from the end of the last segment to the start of the first one.
            canvas.save();
            // Rotating by the last segment's rotation aligns the wrap-around gap with it. The end
            // fraction firstSegment.startFraction + 1 runs past a full turn: a last end of 0.8 and
            // a first start of 0.1 fill from 0.8 to 1.1.
            canvas.rotate(lastSegment.rotationDegrees);
            drawingDelegate.fillTrack(
                    canvas, paint, lastSegment.endFraction,
                    firstSegment.startFraction + 1, spec.trackColor, alpha, arcDirection);
            // Undoes only the rotation, leaving the adjustCanvas transform in place for the
            // segments.
            canvas.restore();
        }

        for (int i = 0; i < ((ArrayList) indicatorState.activeIndicators).size(); i++) {
            ActiveIndicator segmentData = (ActiveIndicator) ((ArrayList) indicatorState.activeIndicators).get(i);
            // Every segment receives the current phase fraction just before it is drawn.
            segmentData.phaseFraction = getPhaseFraction();

            drawingDelegate.fillIndicator(
                    canvas, paint, segmentData, totalAlpha);

            // Gaps between neighbouring segments are filled only for contiguous specs not already
            // drawn as a full ring. The wrap-around gap was filled before the loop.
            if (i > 0 && !centerFullSpinningIndicatorOnTrack && isContiguousSpec) {
                // Fill the track between the previous segment and this one.
                ActiveIndicator previousSegmentData = (ActiveIndicator) ((ArrayList) indicatorState.activeIndicators).get(i - 1);

                drawingDelegate.fillTrack(
                        canvas,
                        paint,
                        previousSegmentData.endFraction,
                        segmentData.startFraction,
                        spec.trackColor,
                        alpha,
                        arcDirection);
            }
        }

        canvas.restore();
    }

    @Override
    public final int getIntrinsicHeight() {
        // Width and height both come from the delegate's preferred size, so the intrinsic bounds
        // are square.
        return drawingDelegate.getPreferredSize();
    }

    @Override
    public final int getIntrinsicWidth() {
        return drawingDelegate.getPreferredSize();
    }

    @Override
    public final boolean setVisible(final boolean visible, boolean restart, final boolean animate) {
        boolean visibilityChanged = super.setVisible(visible, restart, animate);

        // With animations off and a static indicator present, the static drawable's visibility
        // result is returned instead of the base result, and the animator is neither cancelled nor
        // started.
        if (animatorScaleProvider != null && Settings.Global.getFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f) == 0.0f) {
            // If animation is disabled, show a static indicator instead.
            if (staticIndicator != null) {
                return staticIndicator.setVisible(visible, restart);
            }
        }

        // The animator is cancelled whenever isRunning reports false, whatever the new visibility
        // is.
        if (!isRunning()) {
            indicatorState.cancelAnimator();
        }

        // Animation starts only when the drawable becomes visible with animate requested. The
        // return value is still the base class's changed flag.
        if (visible && animate) {
            indicatorState.startAnimator();
        }

        return visibilityChanged;
    }
}
