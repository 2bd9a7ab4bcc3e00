/*
 * Wraps four view operations so that each one is tried through its API helper until the platform
 * reports the method missing. After that, a static flag turns that operation into a no-op for the
 * rest of the process. The flags are static and shared by every instance. On SDK 28 only,
 * transition visibility is written directly into the view's private flags field through
 * reflection. That field is looked up once and cached in fields inherited from MathUtils2.
 */
package unnamed;

import android.graphics.Matrix;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

public class ViewUtilsCompat extends MathUtils2 {
    /**
     * Each flag starts true and is set to false permanently on the first NoSuchMethodError from
     * its operation, so the failing call is never tried again.
     */
    public static boolean canSetAnimationMatrix = true;
    public static boolean canSetLayerMatrix = true;
    public static boolean canSetLeftTopRightBottom = true;
    public static boolean canSetTransitionVisibility = true;

    public void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        if (canSetLeftTopRightBottom) {
            try {
                LayoutApi.setLeftTopRightBottom(view, left, top, right, bottom);
            } catch (NoSuchMethodError unused) {
                canSetLeftTopRightBottom = false;
            }
        }
    }

    public void setTransitionVisibility(View view, int visibility) {
        // On level 28 the helper is bypassed and the visibility bits are written through
        // reflection instead.
        if (Build.VERSION.SDK_INT == 28) {
            if (!MathUtils2.viewFlagsFieldFetched) {
                try {
                    MathUtils2.viewFlagsField = View.class.getDeclaredField("mViewFlags");
                    MathUtils2.viewFlagsField.setAccessible(true);
                } catch (NoSuchFieldException e) {
                    Log.i("ViewUtilsApi19", "fetchViewFlagsField: ");
                }
                // The fetched flag is set even when the lookup fails, so a missing field is
                // searched for only once and viewFlagsField stays null from then on.
                MathUtils2.viewFlagsFieldFetched = true;
            }
            Field viewFlagsField = MathUtils2.viewFlagsField;
            if (viewFlagsField != null) {
                try {
                    // For flags 0xD and visibility 0, the result is 0xD & ~0xC | 0 = 0x1: both the
                    // 0x4 and 0x8 visibility bits are cleared and every other bit is kept.
                    int flags = viewFlagsField.getInt(view);
                    // Replace only the visibility bits of the view flags.
                    MathUtils2.viewFlagsField.setInt(view, flags & ~0xc | visibility);
                } catch (IllegalAccessException e) {
                    // Flags stay unchanged when the field cannot be accessed.
                }
            }
        } else if (canSetTransitionVisibility) {
            try {
                VisibilityApi.setTransitionVisibility(view, visibility);
            } catch (NoSuchMethodError unused) {
                canSetTransitionVisibility = false;
            }
        }
    }

    public void setAnimationMatrix(View view, Matrix matrix) {
        if (canSetAnimationMatrix) {
            try {
                MatrixApi.setAnimationMatrix(view, matrix);
            } catch (NoSuchMethodError unused) {
                canSetAnimationMatrix = false;
            }
        }
    }

    /**
     * Same pattern as the other setters: after a missing method the layer matrix is silently no
     * longer applied.
     */
    public void setLayerMatrix(ViewGroup viewGroup, Matrix matrix) {
        if (canSetLayerMatrix) {
            try {
                MatrixApi.setLayerMatrix(viewGroup, matrix);
            } catch (NoSuchMethodError unused) {
                canSetLayerMatrix = false;
            }
        }
    }
}
