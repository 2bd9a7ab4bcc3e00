/*
 * Null-safe equality under the name that these callers use (kotlin Intrinsics).
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class ValueChecks {
    private ValueChecks() {
    }

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}
