/*
 * Static wrapper that asks a Paint whether its typeface has a glyph for str.
 */
package unnamed;

import android.graphics.Paint;

public abstract class PaintGlyphChecker {
    public static boolean hasGlyph(Paint paint, String str) {
        return paint.hasGlyph(str);
    }

}
