/*
 * Intercepts font-loading callbacks. On success it first applies the loaded typeface to the paint
 * through TextAppearance and then forwards the result to the wrapped callback. Failures pass straight
 * through with their reason code unchanged.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.annotation.NonNull;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

public final class TypefaceCallbackWrapper extends TextAppearanceFontCallback {
    public final TextAppearance factory;
    public final Context context;
    public final TextPaint paint;
    public final TextAppearanceFontCallback delegate;

    public TypefaceCallbackWrapper(
            TextAppearance factory,
            Context context,
            TextPaint paint,
            TextAppearanceFontCallback delegate
    ) {
        this.factory = factory;
        this.context = context;
        this.paint = paint;
        this.delegate = delegate;
    }

    @Override
    public final void onFontRetrievalFailed(int reason) {
        delegate.onFontRetrievalFailed(reason);
    }

    @Override
    public final void onFontRetrieved(@NonNull Typeface typeface, boolean fontResourcesParsingSuccessful) {
        // The typeface is applied before the result is forwarded, so the delegate already sees a
        // paint that uses the new typeface.
        factory.updateTextPaintMeasureState(context, paint, typeface);
        delegate.onFontRetrieved(typeface, fontResourcesParsingSuccessful);
    }
}
