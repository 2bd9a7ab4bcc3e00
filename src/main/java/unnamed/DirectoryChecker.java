/*
 * Null-safe equality and the checks that generated Kotlin code makes (late-initialised properties,
 * number radixes, hardware bitmaps).
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Build;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.CharsKt;

public final class DirectoryChecker {
    private DirectoryChecker() {
    }

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static boolean equal(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static boolean equalsSafely(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    /** Throws the error of reading a lateinit property before it was set. */
    public static void throwUninitialized(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }

    public static int checkRadix(int radix) {
        return CharsKt.checkRadix(radix);
    }

    public static boolean isHardware(Bitmap.Config config) {
        return Build.VERSION.SDK_INT >= 26 && config == Bitmap.Config.HARDWARE;
    }
}
