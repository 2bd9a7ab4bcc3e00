/*
 * The app's log (LogForest) under the name Logger; tree and sink are the log itself. fail and
 * failArgument throw, and track logs a named event.
 */
package unnamed

object Logger : LogForest() {
    @JvmField val tree: LogTree = this

    @JvmField val sink: LogTree = this

    @JvmStatic
    fun track(event: String) = i(event)

    @JvmStatic
    fun fail(message: String): Nothing = Errors.fail(message)

    @JvmStatic
    fun failArgument(message: String): Nothing = Errors.illegalArgument(message)
}
