/*
 * The log tree that keeps the app's log on disk for feedback and log export: each line is
 * appended to brironex-<yyyy-MM-dd>.log in files/diagnostics/logs, the files that DiagnosticsLogs
 * lists and prunes.
 */
package unnamed

import android.content.Context
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FileLogTree(context: Context) : LogTree() {
    private val directory = File(context.filesDir, "diagnostics/logs")

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        val now = Date()
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now)
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)
        val level = "VDIWEA".getOrElse(priority - 2) { '?' }
        synchronized(this) {
            // A log that can't be written is dropped; logging never fails its caller.
            runCatching {
                directory.mkdirs()
                File(directory, "brironex-$day.log").appendText("$time $level/${tag ?: "-"}: $message\n")
            }
        }
    }
}
