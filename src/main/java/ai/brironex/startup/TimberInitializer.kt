/*
 * Plants a file logging tree into Logger4's shared tree list at startup, then logs that setup is
 * done. With no dependencies of its own, it can run before the other initializers that need
 * logging. BrironexDebugTree builds log tags from the calling class name.
 */
package ai.brironex.startup

import android.content.Context
import unnamed.Errors
import unnamed.FileLogTree
import androidx.startup.Initializer
import timber.log.Timber
import unnamed.LogTree
import unnamed.Logger4

/**
 * App Startup initializer for the Timber logging library.
 *
 * Plants the file logging tree. This initializer has no dependencies,
 * so the initializers that depend on it can log.
 */
class TimberInitializer : Initializer<Unit> {

    override fun create(context: Context) {
        val logger = Logger4.logger
        val fileLogTree: LogTree = FileLogTree(context)
        if (fileLogTree !== logger) {
            val trees = Logger4.trees
            // The list and its array copy are updated together while holding the list's lock, so
            // treeArray always holds a full snapshot of trees.
            synchronized(trees) {
                trees.add(fileLogTree)
                Logger4.treeArray = trees.toTypedArray()
            }
            logger.info("Timber initialized via App Startup")
            return
        }
        Errors.reject("Cannot plant Timber into itself.")
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()

    /**
     * Debug tree whose tags take the form "Brironex.<Class>", cut to 23 characters.
     */
    class BrironexDebugTree : Timber.DebugTree() {
        // The package and any nested-class suffix are stripped, the prefix is added, and the
        // result is cut. For example, "ai.brironex.ui.VeryLongActivityName$1" becomes
        // "VeryLongActivityName", then "Brironex.VeryLongActivityName" (26 characters), then its
        // first 23 characters.
        override fun createStackElementTag(element: StackTraceElement): String {
            return (TAG_PREFIX + element.className
                .substringAfterLast('.')
                .substringBefore('$'))
                .take(MAX_TAG_LENGTH)
        }

        companion object {
            private const val MAX_TAG_LENGTH = 23
            private const val TAG_PREFIX = "Brironex."
        }
    }
}
