/*
 * Receives a rotated PDF from page script as Base64 chunks, writes them to a file and records a
 * single success or failure outcome that callers can await. Every entry point is synchronized, so
 * bridge calls and close never interleave.
 */
package ai.brironex.ui.pdf

import android.util.Base64
import android.webkit.JavascriptInterface
import java.io.BufferedOutputStream
import java.io.Closeable
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CompletableDeferred

internal class PdfRotationOutput(file: File) : Closeable {
    // 写入结果的终态；complete 只生效一次。
    val finished = CompletableDeferred<Boolean>()
    private val stream = BufferedOutputStream(file.outputStream(), 8 * 1024)

    // 先把尚未结束的输出标记为失败，再关闭文件句柄。
    @Synchronized
    override fun close() {
        // After an earlier finish(true) this call changes nothing, so closing never turns a
        // success into a failure.
        finish(false)
        stream.close()
    }

    // CompletableDeferred 的 complete 天然幂等，因此多条入口最终只有一个状态会生效。
    @JavascriptInterface
    @Synchronized
    fun finish(success: Boolean) {
        finished.complete(success)
    }

    // 写入一块 Base64 数据；已有终态时拒绝新块，写入失败时标记失败并返回 false。
    @JavascriptInterface
    @Synchronized
    fun write(chunk: String): Boolean {
        if (finished.isCompleted) return false
        return try {
            stream.write(Base64.decode(chunk, Base64.NO_WRAP))
            true
        } catch (e: IOException) {
            finish(false)
            false
        }
    }
}
