/*
 * Raises the app's plain failures, one line each at the call site: a broken state, a bad argument,
 * an index out of range, a branch that no value reaches. Each call throws; the value written after
 * a call is never reached. codeOf reads the code that a ServiceException names.
 */
package unnamed

object Errors {
    @JvmStatic
    fun fail(message: String): Nothing = throw IllegalStateException(message)

    @JvmStatic
    fun fail(message: String, cause: Throwable?): Nothing = throw IllegalStateException(message, cause)

    /** Fails with prefix, then value, then the suffix character. */
    @JvmStatic
    fun failWith(prefix: String, value: Any?, suffix: Int): Nothing = fail(prefix + value + suffix.toChar())

    @JvmStatic
    fun illegalState(message: String): Nothing = throw IllegalStateException(message)

    @JvmStatic
    fun throwIllegalState(message: String): Nothing = illegalState(message)

    @JvmStatic
    fun illegalArgument(message: String): Nothing = throw IllegalArgumentException(message)

    @JvmStatic
    fun reject(message: String): Nothing = illegalArgument(message)

    @JvmStatic
    fun report(message: String): Nothing = illegalArgument(message)

    @JvmStatic
    fun indexOutOfBounds(message: String): Nothing = throw IndexOutOfBoundsException(message)

    @JvmStatic
    fun unreachable(): Nothing = throw NoWhenBranchMatchedException()

    @JvmStatic
    fun failUnreachable(): Nothing = unreachable()

    /** The code of a ServiceException, or null for any other error. */
    @JvmStatic
    fun codeOf(error: Throwable?): String? = (error as? ServiceException)?.code
}
