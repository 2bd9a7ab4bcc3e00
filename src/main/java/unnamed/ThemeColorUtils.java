/*
 * Resolves theme colors for AppCompat-style widgets. getThemeColor and getThemeColorStateList each
 * read one theme attribute through a shared one-slot array, and getDisabledThemeColor builds on
 * both to give a disabled-state color. checkAppCompatTheme only logs an error when the theme lacks
 * the expected attribute and never throws.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

public abstract class ThemeColorUtils {

    /**
     * Per-thread scratch TypedValue reused by getDisabledThemeColor, so resolving disabledAlpha
     * allocates at most once per thread.
     */
    public static final ThreadLocal<TypedValue> threadLocalTypedValue = new ThreadLocal();

    public static final int[] DISABLED_STATE_SET = new int[] {-android.R.attr.state_enabled};
    public static final int[] FOCUSED_STATE_SET = new int[] {android.R.attr.state_focused};
    public static final int[] PRESSED_STATE_SET = new int[] {android.R.attr.state_pressed};
    public static final int[] CHECKED_STATE_SET = new int[] {android.R.attr.state_checked};
    public static final int[] EMPTY_STATE_SET = new int[0];

    /**
     * Shared one-slot attribute array. Each lookup overwrites slot 0 just before
     * obtainStyledAttributes, so the array holds only the last requested attribute.
     */
    public static final int[] tempStateArray = new int[1];

    public static void checkAppCompatTheme(View view, Context context) {
        // The styled array is recycled in the finally block, even if logging throws.
        TypedArray typedArray = context.obtainStyledAttributes(androidx.appcompat.R.styleable.AppCompatTheme);
        try {
            // Checks index 117 of the appCompatTheme styleable. If the theme has no value there,
            // the view's class is reported in an error log.
            if (!typedArray.hasValue(117)) {
                String errorMessage =
                        "View " + view.getClass() + " is an AppCompat widget that can only be used "
                                + "with a Theme.AppCompat theme (or descendant).";
                Log.e("ThemeUtils", errorMessage);
            }
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * The parameter is used as a theme attribute, not a color resource. Both paths end in a packed
     * ARGB int.
     */
    public static int getDisabledThemeColor(Context context, int colorResId) {
        ColorStateList csl = getThemeColorStateList(context, colorResId);
        if (csl != null && csl.isStateful()) {
            // A stateful list: use its disabled-state color, falling back to the default
            return csl.getColorForState(DISABLED_STATE_SET, csl.getDefaultColor());
        } else {
            TypedValue tv = threadLocalTypedValue.get();
            if (tv == null) {
                tv = new TypedValue();
                threadLocalTypedValue.set(tv);
            }
            // Otherwise, apply the theme's disabled alpha to the color

            // First, read the disabledAlpha value
            context.getTheme().resolveAttribute(
                    android.R.attr.disabledAlpha, tv, true);
            // For example, a color with alpha 200 and disabledAlpha 0.5 gets alpha round(100.0) =
            // 100, which AndroidUtils.withAlpha applies to the color.
            final float disabledAlpha = tv.getFloat();

            // Now retrieve the color
            final int color = getThemeColor(context, colorResId);

            // Finally return the color with the disabled alpha
            final int colorAlpha = Math.round(Color.alpha(color) * disabledAlpha);
            return AndroidUtils.withAlpha(color, colorAlpha);
        }
    }

    public static int getThemeColor(Context context, int colorResId) {
        // Retrieve the Color from the theme
        tempStateArray[0] = colorResId;
        TypedArray ta = context.obtainStyledAttributes(null, tempStateArray);
        try {
            // An attribute missing from the theme yields 0, which is transparent black.
            return ta.getColor(0, 0);
        } finally {
            ta.recycle();
        }
    }

    public static ColorStateList getThemeColorStateList(Context context, int colorResId) {
        // Retrieve the ColorStateList from the theme
        tempStateArray[0] = colorResId;
        TypedArray ta = context.obtainStyledAttributes(null, tempStateArray);
        try {
            // Prefers loading the list by resource id through AppCompatResources. If
            // there is no reference or loading gives null, it falls back to the TypedArray, which
            // yields null when the attribute is absent.
            if (ta.hasValue(0)) {
                int id = ta.getResourceId(0, 0);
                if (id != 0) {
                    ColorStateList result = AppCompatResources.getColorStateList(context, id);
                    if (result != null) {
                        return result;
                    }
                }
            }
            return ta.getColorStateList(0);
        } finally {
            ta.recycle();
        }
    }
}
