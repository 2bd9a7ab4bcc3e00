/*
 * The app's log (LogForest) under the name AppLogger.
 */
package unnamed

object AppLogger : LogForest() {
    @JvmField val log: LogTree = this

    @JvmField val logger: LogTree = this

    @JvmField val shared: LogTree = this

    @JvmField val instance: LogTree = this

    @JvmField val tree: LogTree = this
}
