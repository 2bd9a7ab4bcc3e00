/*
 * Rating bar that applies theming, initialises a helper with its attributes, and sizes its width
 * from the helper's bitmap.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RatingBar;

public final class ScalableRatingBar extends RatingBar {
    public final RatingBarHelper helper;

    public ScalableRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs, 2130903982);
        // Theming runs before the helper is built, and the helper gets the same style value as the
        // superclass.
        ThemeHelper.applyTheme(this, getContext());
        helper = new RatingBarHelper(this);
        helper.init(attrs, 2130903982);
    }

    @Override
    public final synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without a bitmap the superclass measurement stands; otherwise 5 stars of a 24-px-wide
        // bitmap request 120 px, resolved against the width spec.
        Bitmap bitmap = (Bitmap) helper.bitmap;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = getMeasuredHeight();
            setMeasuredDimension(
                    View.resolveSizeAndState(width * getNumStars(), widthMeasureSpec, 0),
                    height
            );
        }
    }
}
