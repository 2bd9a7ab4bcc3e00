/*
 * Throws IllegalStateException with the message, as Errors.illegalState.
 */
package unnamed

object StateErrors {
    @JvmStatic fun illegalState(message: String): Nothing = Errors.illegalState(message)
}
