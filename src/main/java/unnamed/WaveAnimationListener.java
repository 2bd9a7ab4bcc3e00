/*
 * Copies each animated float into one bar's slot of the wave view's scale array and triggers a
 * redraw.
 */
package unnamed;

import ai.brironex.ui.widget.RecordingWaveView;

import android.animation.ValueAnimator;

public final class WaveAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    public final int barIndex;

    public final RecordingWaveView waveView;

    public WaveAnimationListener(RecordingWaveView waveView, int barIndex) {
        this.waveView = waveView;
        this.barIndex = barIndex;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator animation) {
        int i = RecordingWaveView.BAR_COUNT;
        // The cast requires a float animator; any other value type throws ClassCastException.
        float floatValue = (Float) animation.getAnimatedValue();
        float[] barScales = waveView.barScales;
        // barIndex must lie within barScales.
        barScales[barIndex] = floatValue;
        waveView.invalidate();
    }
}
