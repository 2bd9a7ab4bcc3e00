/*
 * The app's log (LogForest) under the name Logger4. trees is the list of planted trees; setting
 * treeArray plants exactly those trees into Timber.
 */
package unnamed

import timber.log.Timber

object Logger4 : LogForest() {
    @JvmField val logger: LogTree = this

    @JvmField val shared: LogTree = this

    @JvmField val instance: LogTree = this

    @JvmField val Logger2: LogTree = this

    @JvmField val trees = ArrayList<Timber.Tree>()

    var treeArray: Array<Timber.Tree>
        get() = Timber.forest().toTypedArray()
        set(value) {
            Timber.uprootAll()
            Timber.plant(*value)
        }

    @JvmStatic
    fun track(event: String) = i(event)

    @JvmStatic
    fun fail(message: String): Nothing = Errors.fail(message)
}
