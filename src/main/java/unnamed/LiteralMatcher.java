/*
 * Matches a fixed literal against a slice of text, reports the outcome through d and the
 * rasterizer's c field, and prints itself in angle brackets for kind 3.
 */
package unnamed;
import androidx.emoji2.text.TypefaceEmojiRasterizer;

import android.text.TextUtils;

public final class LiteralMatcher implements hf0, dx2 {
    public final int kind;
    public final String literal;

    public LiteralMatcher(String literal, int kind) {
        this.kind = kind;
        this.literal = literal;
    }

    @Override
    public final Object a() {
        return this;
    }

    /**
     * Returns true and leaves rasterizer untouched when the slice from start to end differs from
     * literal; on an exact match it updates c and returns false. Example: c = 11 gives (11 & 3) |
     * 4 = 7.
     */
    @Override
    public final boolean d(CharSequence charSequence, int start, int end, TypefaceEmojiRasterizer rasterizer) {
        if (!TextUtils.equals(charSequence.subSequence(start, end), this.literal)) {
            return true;
        }
        // Keep the low two flag bits and set bit 4 to mark the match.
        rasterizer.c = (rasterizer.c & 3) | 4;
        return false;
    }

    @Override
    public final String p() {
        return this.literal;
    }

    @Override
    public final void r(cx2 visitor) {
    }

    public final String toString() {
        // Only kind 3 gets a custom form, e.g. literal "b" prints as "<b>"; all other kinds use
        // Object.toString.
        switch (this.kind) {
            case 3:
                return "<" + this.literal + ">";
            default:
                return super.toString();
        }
    }
}
