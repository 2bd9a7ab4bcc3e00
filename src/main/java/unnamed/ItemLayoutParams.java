/*
 * Layout params carrying per-item flags and span values for a parent layout; its constructors
 * mirror the ViewGroup forms: explicit width and height, XML attributes, or copying another params
 * object.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemLayoutParams extends RecyclerView.LayoutParams {

    public boolean wrapContent;
    public boolean fixedSize;
    public int spanIndex;
    public int spanSize;
    public boolean expanded;
    public boolean fullSpan;

    public ItemLayoutParams(int i, int i2) {
        super(i, i2);
    }

    public ItemLayoutParams(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ItemLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super(layoutParams);
    }
}
