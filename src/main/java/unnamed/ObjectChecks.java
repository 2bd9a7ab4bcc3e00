/*
 * Null-safe equality (kotlin Intrinsics) and a null failure under the names that these callers use.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class ObjectChecks {
    private ObjectChecks() {
    }

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static void throwNull() {
        throw new NullPointerException();
    }
}
