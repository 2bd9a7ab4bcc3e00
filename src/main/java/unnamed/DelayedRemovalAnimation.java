/*
 * Plays one animation on a view, then calls endViewTransition on its parent once the animation
 * ends or frames stop arriving. Every getTransformation call sets pending. run, first posted by
 * the constructor, clears pending and reposts itself while frames keep coming, so a run that finds
 * pending false means no frame was drawn since the last check. When the inner animation ends, run
 * is also queued for the parent's next pre-draw.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;

import androidx.core.view.OneShotPreDrawListener;

public final class DelayedRemovalAnimation extends AnimationSet implements Runnable {
    public boolean ended;
    public boolean finished;
    public boolean pending = true;
    public final ViewGroup parent;
    public final View view;

    public DelayedRemovalAnimation(Animation animation, ViewGroup viewGroup, View view) {
        super(false);
        this.parent = viewGroup;
        this.view = view;
        addAnimation(animation);
        viewGroup.post(this);
    }

    @Override
    public final boolean getTransformation(long time, Transformation transformation) {
        this.pending = true;
        // After the end, it keeps reporting more frames until run has ended the view transition,
        // so the view stays drawn until then.
        if (this.ended) {
            return !this.finished;
        }
        if (!super.getTransformation(time, transformation)) {
            this.ended = true;
            OneShotPreDrawListener.add(this.parent, this);
        }
        return true;
    }

    @Override
    public final void run() {
        ViewGroup viewGroup = this.parent;
        if (!this.ended && this.pending) {
            this.pending = false;
            viewGroup.post(this);
            return;
        }
        View view = this.view;
        viewGroup.endViewTransition(view);
        this.finished = true;
    }

    @Override
    public final boolean getTransformation(long time, Transformation transformation, float f) {
        this.pending = true;
        if (this.ended) {
            return !this.finished;
        }
        if (!super.getTransformation(time, transformation, f)) {
            this.ended = true;
            OneShotPreDrawListener.add(this.parent, this);
        }
        return true;
    }
}
