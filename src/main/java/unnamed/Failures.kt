/*
 * The same plain failures as Errors, under the names that these callers use. Each call throws.
 */
package unnamed

object Failures {
    @JvmStatic
    fun fail(message: String): Nothing = Errors.fail(message)

    @JvmStatic
    fun illegalState(message: String): Nothing = Errors.illegalState(message)

    @JvmStatic
    fun illegalArgument(message: String): Nothing = Errors.illegalArgument(message)

    @JvmStatic
    fun requirementFailed(message: String): Nothing = Errors.illegalArgument(message)

    @JvmStatic
    fun illegalAccess(error: IllegalAccessException): Nothing = throw error

    @JvmStatic
    fun unreachable(): Nothing = Errors.unreachable()
}
