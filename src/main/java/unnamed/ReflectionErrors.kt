/*
 * A reflective call that failed inside the called code: throws a RuntimeException with the
 * message and the error that the call raised.
 */
package unnamed

object ReflectionErrors {
    @JvmStatic
    fun invocationFailed(message: String, cause: Throwable?): Nothing = throw RuntimeException(message, cause)
}
