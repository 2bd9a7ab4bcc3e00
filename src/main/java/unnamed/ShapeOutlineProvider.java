/*
 * Gives a ShapeableImageView an outline that matches its shape. On first use a ShapeDrawable is
 * built from the view's V and cached in Q. Each call sizes it to the view's A rectangle and asks
 * it for the outline.
 */
package unnamed;

import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.imageview.ShapeableImageView;

public final class ShapeOutlineProvider extends ViewOutlineProvider {
    public final Rect rect;
    public final ShapeableImageView view;

    public ShapeOutlineProvider(ShapeableImageView shapeableImageView) {
        super();
        this.rect = new Rect();
        this.view = shapeableImageView;
    }

    @Override
    public void getOutline(View viw, Outline outline) {
        // Without V the outline is left as it was passed in.
        if (this.view.V == null) {
            return;
        }
        if (this.view.Q == null) {
            this.view.Q = new ShapeDrawable(this.view.V);
        }
        RectF bounds = this.view.A;
        // Rounds each edge to the nearest pixel into the reused rect, so no new Rect is created
        // per call.
        bounds.round(this.rect);
        this.view.Q.setBounds(this.rect);
        this.view.Q.getOutline(outline);
    }
}
