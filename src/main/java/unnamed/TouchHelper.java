/*
 * Shared helpers of the view bindings and of library-style code: looking up a child view by id,
 * and reporting a failed check. The report* and log* members log and return, so the caller goes
 * on with its own fallback (a null binding, a null result); reject, reportUnsupported,
 * nullArgument and throwNullPointer throw.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import androidx.viewbinding.ViewBindings;

public final class TouchHelper {
    private static final String TAG = "Brironex";

    private TouchHelper() {
    }

    public static View findChildViewById(int id, View rootView) {
        return ViewBindings.findChildViewById(rootView, id);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void reportError(String message) {
        Log.e(TAG, message);
    }

    public static void reportMissing(String name) {
        Log.e(TAG, "Missing value: " + name);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logInfo(String message) {
        Log.i(TAG, message);
    }

    public static void logWarning(Object value, String prefix) {
        Log.w(TAG, prefix + value);
    }

    /** Drag tracking keeps its state in the behaviour itself; there is nothing shared to reset. */
    public static void reset() {
    }

    public static void reject(String message) {
        throw new UnsupportedOperationException(message);
    }

    public static void reportUnsupported(String message) {
        throw new UnsupportedOperationException(message);
    }

    public static void nullArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void throwNullPointer(String message) {
        throw new NullPointerException(message);
    }
}
