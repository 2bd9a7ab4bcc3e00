/*
 * Checks on what a binding QR code carries, and Kotlin's stack trace trimming for errors that a
 * helper raises on its caller's behalf, as Kotlin's own checks do.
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

    /** The config URL as written, trimmed and without a trailing slash. */
    @JvmStatic
    fun normalizeConfigUrl(url: String?): String = url.orEmpty().trim().removeSuffix("/")

    /** A binding code is taken when it holds something other than blanks. */
    @JvmStatic
    fun isValidBindingCode(code: String?): Boolean = !code.isNullOrBlank()
}
