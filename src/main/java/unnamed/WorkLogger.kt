/*
 * WorkManager's logcat logger as the app's work code calls it: lines at loggingLevel or above go
 * to logcat (androidx.work's LogcatLogger writes them), and makeTag gives a WorkManager log tag.
 */
package unnamed

import android.util.Log
import androidx.work.Logger

class WorkLogger(@JvmField val loggingLevel: Int) : Logger.LogcatLogger(loggingLevel) {
    fun debugWithCause(tag: String, message: String, cause: Throwable) = debug(tag, message, cause)

    companion object {
        // The level that WorkManager's own logger has until it is configured.
        private val shared = WorkLogger(Log.DEBUG)

        @JvmStatic
        fun get(): WorkLogger = shared

        @JvmStatic
        fun makeTag(name: String): String = Logger.tagWithPrefix(name)
    }
}
