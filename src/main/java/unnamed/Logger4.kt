/*
 * The app's log (LogForest) under the name Logger4. trees is a copy of the trees planted in Timber,
 * to add to; setting treeArray leaves exactly the given trees planted.
 */
package unnamed

import timber.log.Timber

object Logger4 : LogForest() {
    @JvmField val logger: LogTree = this

    @JvmField val shared: LogTree = this

    @JvmField val instance: LogTree = this

    @JvmField val Logger2: LogTree = this

    val trees: ArrayList<Timber.Tree> get() = ArrayList(Timber.forest())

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
