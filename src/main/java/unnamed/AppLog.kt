/*
 * The app's log (LogForest) under the name AppLog.
 */
package unnamed

object AppLog : LogForest() {
    @JvmField val logger: LogTree = this

    @JvmField val tree: LogTree = this

    @JvmField val DEFAULT: LogTree = this

    @JvmStatic
    fun warn(message: String) = w(message)
}
