/*
 * The app's log (LogForest) under the name Logging.
 */
package unnamed

object Logging : LogForest() {
    @JvmField val forest: LogTree = this

    @JvmField val tree: LogTree = this
}
