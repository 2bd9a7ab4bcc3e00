/*
 * Receives an asynchronously loaded font and applies it to a TextView referenced weakly, so the
 * pending load does not keep the view alive. On API 28 and above it first rebuilds the typeface at
 * the requested weight. It then stores the result on the TextViewHelper and sets it on the view. A
 * failed load is ignored.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Build;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public final class TypefaceCallbackImpl extends ColumnOrders {
    public final TextViewHelper holder;
    public final int weight;
    public final int style;
    public final WeakReference viewRef;

    public TypefaceCallbackImpl(TextViewHelper helper, int weight, int style, WeakReference viewRef) {
        this.holder = helper;
        this.weight = weight;
        this.style = style;
        this.viewRef = viewRef;
    }

    @Override
    public final void onFontRetrieved(Typeface typeface) {
        if (Build.VERSION.SDK_INT >= 28) {
            int variationWeight = this.weight;
            // -1 means no weight was requested. Bit value 2 of style (Typeface.ITALIC) selects
            // italic.
            if (variationWeight != -1) {
                typeface = TypefaceApi28.create(typeface, variationWeight, (this.style & 2) != 0);
            }
        }
        TextViewHelper helper = this.holder;
        // The result is dropped unless the helper still marks an async font as pending.
        if (helper.asyncFontPending) {
            helper.fontTypeface = typeface;
            TextView textView = (TextView) this.viewRef.get();
            if (textView != null) {
                // An attached view gets the change posted to its message queue. A detached view is
                // set immediately.
                if (textView.isAttachedToWindow()) {
                    textView.post(new SetTypefaceRunnable(textView, typeface, helper.fontStyle, 0));
                } else {
                    textView.setTypeface(typeface, helper.fontStyle);
                }
            }
        }
    }

    @Override
    public final void onFontRetrievalFailed(int reason) {
    }
}
