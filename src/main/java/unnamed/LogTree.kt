/*
 * A log tree: Timber's Tree, with the level names that the app's callers also write (debug, info,
 * warn, error). A tree planted into Timber gets every line that the app logs.
 */
package unnamed

import timber.log.Timber

abstract class LogTree : Timber.Tree() {
    fun debug(message: String?, vararg args: Any?) = d(message, *args)

    fun info(message: String?, vararg args: Any?) = i(message, *args)

    fun warn(message: String?, vararg args: Any?) = w(message, *args)

    fun warn(t: Throwable?, message: String?, vararg args: Any?) = w(t, message, *args)

    fun error(message: String?, vararg args: Any?) = e(message, *args)

    fun error(t: Throwable?, message: String?, vararg args: Any?) = e(t, message, *args)
}
