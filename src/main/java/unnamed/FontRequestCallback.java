/*
 * Passes the outcome of a ResourcesCompat font request to the TypefaceTarget held in
 * resultHolder.owner. A retrieved font is applied, and a failed request applies the fallback
 * typeface given to the constructor instead. In both cases the target is refreshed with false only
 * when applyTypeface returns true, and neither callback does anything once cancelled is true.
 */
package unnamed;
import androidx.core.content.res.ResourcesCompat.FontCallback;

import android.graphics.Typeface;

public final class FontRequestCallback extends FontCallback {
    public final Typeface typeface;
    public boolean cancelled;
    public final AdapterUpdateCallback resultHolder;

    public FontRequestCallback(AdapterUpdateCallback resultHolder, Typeface typeface) {
        this.typeface = typeface;
        this.resultHolder = resultHolder;
    }

    @Override
    public final void onFontRequestFailed(int reason) {
        if (!this.cancelled) {
            TypefaceTarget target = (TypefaceTarget) this.resultHolder.owner;
            if (target.applyTypeface(this.typeface)) {
                target.refresh(false);
            }
        }
    }

    @Override
    public final void onFontRetrieved(Typeface typeface, boolean fromCache) {
        if (!this.cancelled) {
            TypefaceTarget target = (TypefaceTarget) this.resultHolder.owner;
            if (target.applyTypeface(typeface)) {
                target.refresh(false);
            }
        }
    }
}
