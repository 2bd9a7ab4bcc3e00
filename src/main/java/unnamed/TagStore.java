/*
 * View helpers of library-style code in the app: per-view weak maps that such code keeps
 * alongside views, accessibility headings and delegates, and the styleable attribute data that
 * layout inspection reads. They hand on to ViewCompat.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;

import java.util.WeakHashMap;

public final class TagStore {
    public static final WeakHashMap tags = new WeakHashMap();
    public static final WeakHashMap viewMap = new WeakHashMap();
    public static final WeakHashMap tagMap = new WeakHashMap();

    private TagStore() {
    }

    public static void setHeading(View view, boolean heading) {
        ViewCompat.setAccessibilityHeading(view, heading);
    }

    /** The platform accessibility delegate that the view has now, or null (known from Android 10). */
    public static View.AccessibilityDelegate getDelegate(View view) {
        return Build.VERSION.SDK_INT >= 29 ? view.getAccessibilityDelegate() : null;
    }

    public static void saveAttributeData(View view, Context context, int[] styleable, AttributeSet attrs,
            TypedArray typedArray, int defStyleAttr) {
        ViewCompat.saveAttributeDataForStyleable(view, context, styleable, attrs, typedArray, defStyleAttr, 0);
    }
}
