/*
 * The app's log (LogForest) under the name ErrorReporter: report writes an error line and the
 * caller goes on; throwNullPointer throws.
 */
package unnamed

object ErrorReporter : LogForest() {
    @JvmStatic fun report(message: String) = e(message)

    @JvmStatic fun report(message: String, error: Throwable?) = e(error, message)

    @JvmStatic fun throwNullPointer(message: String): Nothing = throw NullPointerException(message)
}
