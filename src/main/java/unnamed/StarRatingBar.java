/*
 * A RatingBar that, when its helper holds a bitmap, widens its measured width to that bitmap's
 * width times the number of stars. It keeps the height from the normal measurement.
 */
package unnamed;

import androidx.appcompat.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RatingBar;

public final class StarRatingBar extends RatingBar {
    public final PrefsStore helper;

    public StarRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.ratingBarStyle);
        ThemeUtils.checkAppCompatTheme(this, getContext());
        PrefsStore prefsStore = new PrefsStore(this);
        this.helper = prefsStore;
        // The same default style attribute passed to super is used for the helper's attribute
        // lookup.
        prefsStore.initAttributes(attrs, R.attr.ratingBarStyle);
    }

    @Override // android.widget.ProgressBar, android.view.View
    public final synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Bitmap bitmap = (Bitmap) this.helper.bitmap;
        if (bitmap != null) {
            // For example, a 24-pixel-wide bitmap and 5 stars request 120 px, which
            // resolveSizeAndState then fits to the width spec.
            setMeasuredDimension(View.resolveSizeAndState(bitmap.getWidth() * getNumStars(), widthMeasureSpec, 0), getMeasuredHeight());
        }
    }
}
