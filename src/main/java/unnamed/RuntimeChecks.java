/*
 * Kotlin's runtime steps under the names that these callers use: null-safe equality, the lateinit
 * failure and a double's whole part as an int.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class RuntimeChecks {
    private RuntimeChecks() {
    }

    public static boolean equal(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static void throwUninitialized(String property) {
        Intrinsics.throwUninitializedPropertyAccessException(property);
    }

    /** value without its fraction, as Kotlin's Double.toInt: NaN is 0, and values past the int range stop at its ends. */
    public static int toInt(double value) {
        return (int) value;
    }
}
