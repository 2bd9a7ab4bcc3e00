/*
 * Rejects a value that a setting does not take: throws IllegalArgumentException with the message
 * followed by the value.
 */
package unnamed

object ValueErrors {
    @JvmStatic
    fun reject(value: Any?, message: String): Nothing = Errors.illegalArgument(message + value)
}
