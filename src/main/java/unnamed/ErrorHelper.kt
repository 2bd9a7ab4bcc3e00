/*
 * Failures under the names that these callers use; each throws.
 */
package unnamed

object ErrorHelper {
    @JvmStatic fun signal(): Nothing = throw IllegalStateException()

    @JvmStatic fun signal(message: String): Nothing = Errors.illegalState(message)

    /** Rejects value with the message followed by it. */
    @JvmStatic fun throwIllegalArgumentException(value: Any?, message: String): Nothing = Errors.illegalArgument(message + value)
}
