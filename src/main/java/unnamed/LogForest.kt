/*
 * The app's log: a tree that hands every line on to Timber, which passes it to each planted tree.
 * Logger, Logger2, Logger3, Logger4, Logger5, Log2, AppLog, AppLogger, Logging, DebugLog, ErrorLog
 * and ErrorReporter are this one log under the names that their callers use.
 */
package unnamed

import timber.log.Timber

open class LogForest : LogTree() {
    override fun v(message: String?, vararg args: Any?) = Timber.v(message, *args)
    override fun v(t: Throwable?, message: String?, vararg args: Any?) = Timber.v(t, message, *args)
    override fun v(t: Throwable?) = Timber.v(t)
    override fun d(message: String?, vararg args: Any?) = Timber.d(message, *args)
    override fun d(t: Throwable?, message: String?, vararg args: Any?) = Timber.d(t, message, *args)
    override fun d(t: Throwable?) = Timber.d(t)
    override fun i(message: String?, vararg args: Any?) = Timber.i(message, *args)
    override fun i(t: Throwable?, message: String?, vararg args: Any?) = Timber.i(t, message, *args)
    override fun i(t: Throwable?) = Timber.i(t)
    override fun w(message: String?, vararg args: Any?) = Timber.w(message, *args)
    override fun w(t: Throwable?, message: String?, vararg args: Any?) = Timber.w(t, message, *args)
    override fun w(t: Throwable?) = Timber.w(t)
    override fun e(message: String?, vararg args: Any?) = Timber.e(message, *args)
    override fun e(t: Throwable?, message: String?, vararg args: Any?) = Timber.e(t, message, *args)
    override fun e(t: Throwable?) = Timber.e(t)
    override fun wtf(message: String?, vararg args: Any?) = Timber.wtf(message, *args)
    override fun wtf(t: Throwable?, message: String?, vararg args: Any?) = Timber.wtf(t, message, *args)
    override fun wtf(t: Throwable?) = Timber.wtf(t)
    override fun log(priority: Int, message: String?, vararg args: Any?) = Timber.log(priority, message, *args)
    override fun log(priority: Int, t: Throwable?, message: String?, vararg args: Any?) =
        Timber.log(priority, t, message, *args)
    override fun log(priority: Int, t: Throwable?) = Timber.log(priority, t)

    // Every public method above hands on before a line is formatted here.
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) = Timber.log(priority, t, message)
}
