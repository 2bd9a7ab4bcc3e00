/*
 * Reads a raw coroutine result (the value a continuation is resumed with): a failed one throws its
 * exception, as Kotlin's own resume step does (ResultUtils.throwOnFailure).
 */
package unnamed;

public final class ResultChecks {
    private ResultChecks() {
    }

    public static void throwOnFailure(Object result) {
        ResultUtils.throwOnFailure(result);
    }
}
