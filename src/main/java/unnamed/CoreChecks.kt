/*
 * Kotlin's stack trace trimming for errors that a helper raises on its caller's behalf, as Kotlin's
 * own checks do.
 */
package unnamed

object CoreChecks {
    /** Drops the frames above the last call into className, so the trace starts at the caller. */
    @JvmStatic
    fun <T : Throwable> sanitizeStackTrace(error: T, className: String): T {
        val trace = error.stackTrace
        error.stackTrace = trace.copyOfRange(trace.indexOfLast { it.className == className } + 1, trace.size)
        return error
    }
}
