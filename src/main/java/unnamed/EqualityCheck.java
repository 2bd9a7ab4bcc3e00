/*
 * Null-safe equality (kotlin Intrinsics) under the name that these callers use.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class EqualityCheck {
    private EqualityCheck() {
    }

    public static boolean equal(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}
