/*
 * Checks under the names that their callers use: the failing ones throw, areEqual is Kotlin's
 * null-safe equality, and isExtensionAtLeast asks whether the platform's S extension (the
 * PDF APIs) has at least the given version.
 */
package unnamed;

import android.os.Build;
import android.os.ext.SdkExtensions;

import kotlin.jvm.internal.Intrinsics;

public final class Checks {
    private Checks() {
    }

    public static void fail(String message) {
        Errors.fail(message);
    }

    public static void illegalState(String message) {
        Errors.illegalState(message);
    }

    public static void failNull(String message) {
        throw new NullPointerException(message);
    }

    public static void checkArgument(String message, boolean condition) {
        if (!condition) {
            Errors.illegalArgument(message);
        }
    }

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static boolean isExtensionAtLeast(int version) {
        return Build.VERSION.SDK_INT >= 30 && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.S) >= version;
    }
}
