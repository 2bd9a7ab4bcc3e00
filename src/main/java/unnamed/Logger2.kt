/*
 * The app's log (LogForest) under the name Logger2, with the one-line helpers that its callers
 * use. The ones named for a level or a report (error, warn, verbose, v, report..., log...) write a
 * log line and return; the others (fail..., illegal..., throw..., require..., check..., rethrow,
 * unreachable) throw.
 */
package unnamed


object Logger2 : LogForest() {
    @JvmField val Logger2: LogTree = this

    @JvmField val tree: LogTree = this

    @JvmField val instance: LogTree = this

    @JvmStatic fun error(message: String) = e(message)

    @JvmStatic fun warn(message: String) = w(message)

    @JvmStatic fun verbose(message: String) = v(message)

    @JvmStatic fun v(message: String) = v(message, *emptyArray<Any?>())

    @JvmStatic fun report(message: String) = e(message)

    @JvmStatic fun reportFailedCheck(message: String) = e(message)

    @JvmStatic fun reportInvalidArgument(message: String) = e(message)

    @JvmStatic fun logError(message: String) = e(message)

    @JvmStatic fun reportUnexpected() = e(NoWhenBranchMatchedException())

    @JvmStatic fun logUnexpected() = reportUnexpected()

    @JvmStatic fun fail(): Nothing = throw IllegalStateException()

    @JvmStatic fun fail(message: String): Nothing = Errors.fail(message)

    /** Fails with prefix followed by value. */
    @JvmStatic fun failWith(value: Any?, prefix: String): Nothing = Errors.fail(prefix + value)

    @JvmStatic fun failWithItems(items: Any?, prefix: String): Nothing = Errors.fail(prefix + items)

    @JvmStatic fun failWithType(type: Class<*>, prefix: String): Nothing = Errors.fail(prefix + type.name)

    @JvmStatic fun failState(message: String): Nothing = Errors.illegalState(message)

    @JvmStatic fun checkFailed(message: String): Nothing = Errors.illegalState(message)

    @JvmStatic fun illegalState(message: String): Nothing = Errors.illegalState(message)

    @JvmStatic fun illegalStateException(message: String): Nothing = Errors.illegalState(message)

    @JvmStatic fun throwIllegalState(message: String): Nothing = Errors.illegalState(message)

    @JvmStatic fun illegalArgument(message: String): Nothing = Errors.illegalArgument(message)

    @JvmStatic fun throwIllegalArgument(message: String): Nothing = Errors.illegalArgument(message)

    @JvmStatic fun requireFailed(message: String): Nothing = Errors.illegalArgument(message)

    @JvmStatic fun failRequirement(message: String): Nothing = Errors.illegalArgument(message)

    @JvmStatic fun throwNullPointer(message: String): Nothing = throw NullPointerException(message)

    @JvmStatic fun rethrow(error: Throwable): Nothing = throw error

    @JvmStatic fun unreachable(): Nothing = Errors.unreachable()

    @JvmStatic fun failBranch(): Nothing = Errors.unreachable()
}
