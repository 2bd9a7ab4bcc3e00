/*
 * Static helpers for bubble-launch and permission-rationale checks on an Activity.
 * shouldShowRationale first calls the PackageManager method reflectively on the application's
 * package manager. It uses the Activity's own method when lookup or invocation fails.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class PermissionUtils {
    public static boolean wasLaunchedFromBubble(final Activity activity) {
        // Activity.isLaunchedFromBubble exists only from API level 31, so callers need that level.
        return activity.isLaunchedFromBubble();
    }

    /** Reflects PackageManager.shouldShowRequestPermissionRationale, falling back to the Activity method on failure. */
    public static boolean shouldShowRationale(final Activity activity, final String permKey) {
        try {
            final PackageManager packageManager = activity.getApplication().getPackageManager();
            final Method method =
                    PackageManager.class.getMethod(
                            "shouldShowRequestPermissionRationale",
                            new Class[]{String.class}
                    );
            // Only the three reflective exceptions fall back to the Activity. An exception thrown
            // inside the invoked method arrives wrapped as InvocationTargetException and falls
            // back as well.
            return (Boolean) method.invoke(packageManager, permKey);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException unused) {
            return activity.shouldShowRequestPermissionRationale(permKey);
        }
    }
}
