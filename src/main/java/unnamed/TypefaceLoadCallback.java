/*
 * Reports a font retrieval result to the owner's FontTarget unless cancelled is set. On failure it
 * checks the typeface given at construction, and on success the one that was loaded; in either
 * case a matching target gets update(false). Setting cancelled turns both callbacks into no-ops.
 */
package unnamed;

import android.graphics.Typeface;

public final class TypefaceLoadCallback extends ListUtils {
    public boolean cancelled;
    public final Typeface typeface;
    public final ViewerAdapter owner;

    public TypefaceLoadCallback(ViewerAdapter owner, Typeface typeface) {
        this.typeface = typeface;
        this.owner = owner;
    }

    @Override
    public final void onRetrievalFailed(int reason) {
        if (!this.cancelled) {
            FontTarget target = (FontTarget) this.owner.target;
            if (target.matches(this.typeface)) {
                target.update(false);
            }
        }
    }

    @Override
    public final void onFontLoaded(Typeface loaded, boolean flag) {
        if (!this.cancelled) {
            FontTarget target = (FontTarget) this.owner.target;
            if (target.matches(loaded)) {
                target.update(false);
            }
        }
    }
}
