/*
 * The log tree TimberInitializer plants: it appends every line the app logs to a daily file,
 * <filesDir>/diagnostics/logs/brironex-<yyyy-MM-dd>.log, the files that DiagnosticsLogs lists and
 * prunes and the feedback and log export jobs collect.
 * Lines are written under a lock, so lines from several threads do not interleave.
 */
package unnamed

import android.content.Context
import android.util.Log
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FileLogTree(context: Context) : LogTree() {
    private val directory = File(context.filesDir, "diagnostics/logs")

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        val now = Date()
        val line = buildString {
            append(SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now))
            append(' ').append(LEVELS.getOrElse(priority) { '?' })
            append('/').append(tag ?: "-")
            append(": ").append(message)
            if (t != null && !message.contains(t.javaClass.name)) {
                append('\n').append(StringWriter().also { t.printStackTrace(PrintWriter(it)) })
            }
            append('\n')
        }
        synchronized(this) {
            try {
                directory.mkdirs()
                File(directory, "brironex-" + SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + ".log").appendText(line)
            } catch (e: Exception) {
                Log.w("FileLogTree", "Log line not written", e)
            }
        }
    }

    private companion object {
        /** Level letters by Log priority (2 = VERBOSE .. 7 = ASSERT). */
        val LEVELS = mapOf(Log.VERBOSE to 'V', Log.DEBUG to 'D', Log.INFO to 'I', Log.WARN to 'W', Log.ERROR to 'E', Log.ASSERT to 'A')
    }
}
