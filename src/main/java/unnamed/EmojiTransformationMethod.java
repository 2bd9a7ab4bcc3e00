/*
 * Wraps another TransformationMethod so that displayed text is first transformed by the delegate
 * and then run through emoji processing once EmojiCompatHolder reports load state 1. Focus changes
 * pass straight to the delegate.
 */
package unnamed;

import androidx.emoji2.text.EmojiCompat;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

public final class EmojiTransformationMethod implements TransformationMethod {
    public final TransformationMethod delegate;

    public EmojiTransformationMethod(TransformationMethod transformationMethod) {
        this.delegate = transformationMethod;
    }

    @Override // android.text.method.TransformationMethod
    public final CharSequence getTransformation(CharSequence charSequence, View view) {
        // Layout-editor previews get the raw text, which skips both the delegate and emoji
        // processing.
        if (view.isInEditMode()) {
            return charSequence;
        }
        TransformationMethod transformationMethod = this.delegate;
        CharSequence transformation = transformationMethod != null ? transformationMethod.getTransformation(charSequence, view) : charSequence;
        // A null result, or any load state other than 1, returns the delegate's text without emoji
        // processing.
        if (transformation == null || EmojiCompat.get().getLoadState() != 1) {
            return transformation;
        }
        EmojiCompat emojiCompatHolder = EmojiCompat.get();
        return emojiCompatHolder.process(transformation, 0, transformation.length());
    }

    @Override // android.text.method.TransformationMethod
    public final void onFocusChanged(View view, CharSequence charSequence, boolean focused, int direction, Rect previouslyFocusedRect) {
        TransformationMethod transformationMethod = this.delegate;
        if (transformationMethod != null) {
            transformationMethod.onFocusChanged(view, charSequence, focused, direction, previouslyFocusedRect);
        }
    }
}
