/*
 * Argument checks under the names that their callers use: each throws when its argument is out
 * of bounds, and copyTo copies a stream to its end (Kotlin's copyTo).
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import kotlin.io.ByteStreamsKt;

public final class ArgumentChecks {
    private ArgumentChecks() {
    }

    public static int requireNonNegative(int value) {
        if (value < 0) {
            Errors.illegalArgument("Failed requirement.");
        }
        return value;
    }

    public static void checkArgument(boolean condition) {
        if (!condition) {
            Errors.illegalArgument("Failed requirement.");
        }
    }

    /** Fails when value (the argument numbered index) is null. */
    public static void check(int index, Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static long copyTo(InputStream input, OutputStream output) {
        return ByteStreamsKt.copyTo(input, output, 8192);
    }
}
