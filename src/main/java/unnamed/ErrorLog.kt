/*
 * The app's log (LogForest) under the name ErrorLog: report writes a rejected value or a caught
 * error at error level, and the caller goes on.
 */
package unnamed

object ErrorLog : LogForest() {
    @JvmStatic
    fun report(message: String) = e(message)

    @JvmStatic
    fun report(error: Throwable) = e(error)
}
