/*
 * Small checks that their callers reach under one name: null-safe equality and Kotlin's lateinit
 * and null failures (kotlin Intrinsics), the coroutine scope of a lifecycle owner, fields read from
 * the JSON of account and platform settings within their length limits, and a WebView's context.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class ObjectUtils {
    private ObjectUtils() {
    }

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static boolean equal(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static boolean equals(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static int compareChars(char first, char second) {
        return Intrinsics.compare(first, second);
    }

    public static void throwUninitialized(String property) {
        Intrinsics.throwUninitializedPropertyAccessException(property);
    }

    public static void throwUninitializedProperty(String property) {
        Intrinsics.throwUninitializedPropertyAccessException(property);
    }

    public static void throwUninitializedPropertyAccessException(String property) {
        Intrinsics.throwUninitializedPropertyAccessException(property);
    }

    public static void throwNpe() {
        throw new NullPointerException();
    }

    public static LifecycleCoroutineScope lifecycleScope(LifecycleOwner owner) {
        return LifecycleOwnerKt.getLifecycleScope(owner);
    }

    public static LifecycleCoroutineScope scopeOf(LifecycleOwner owner) {
        return LifecycleOwnerKt.getLifecycleScope(owner);
    }

    /** child, a relative path, under directory. */
    public static File resolve(File directory, String child) {
        return FilesKt.resolve(directory, child);
    }

    public static String emptyToNull(String value) {
        return value == null || value.isEmpty() ? null : value;
    }

    /** The value at key as a JSON number, or fallback when there is none. */
    public static long readLong(JSONObject json, String key, long fallback) {
        return json.optLong(key, fallback);
    }

    /** The object at key; fails when key holds no JSON object. */
    public static JSONObject requireObject(String key, JSONObject json) {
        JSONObject value = json.optJSONObject(key);
        if (value == null) {
            Errors.illegalArgument("Failed requirement.");
        }
        return value;
    }

    /** The string at key; fails unless it is a string of 1 to maxLength characters. */
    public static String requireString(JSONObject json, String key, int maxLength) {
        Object value = json.opt(key);
        if (!(value instanceof String) || ((String) value).isEmpty() || ((String) value).length() > maxLength) {
            Errors.illegalArgument("Failed requirement.");
        }
        return (String) value;
    }

    /** The string at key when it has 1 to maxLength characters, else null. */
    public static String optString(JSONObject json, String key, int maxLength) {
        Object value = json.opt(key);
        return value instanceof String && !((String) value).isEmpty() && ((String) value).length() <= maxLength ? (String) value : null;
    }

    /** value trimmed, or null when nothing is left. */
    public static String sanitize(String value) {
        return value == null ? null : emptyToNull(value.trim());
    }

    /** value as an id; fails when it is blank. */
    public static String parseId(String value) {
        if (TextChecks.isBlank(value)) {
            Errors.illegalArgument("Failed requirement.");
        }
        return value;
    }

    /** url with the slash that ends an origin's path. */
    public static String prepareUrl(String url) {
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * The context to build a WebView on: before Android 6 a WebView can't be built on an
     * activity context with an overridden configuration, so it gets a fresh configuration context.
     */
    public static Context webViewContext(Context context) {
        return Build.VERSION.SDK_INT < 23 ? context.createConfigurationContext(new Configuration()) : context;
    }

    public static Context wrapContext(Context context) {
        return webViewContext(context);
    }
}
