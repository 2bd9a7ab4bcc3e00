/*
 * Turns JSON requests from the editor into native work and returns each result as a string built
 * by success or failed. viewOfficeOriginal reads and checks the request fields, then hands them to
 * readOfficeOriginal. waitForDownload polls DownloadManager every half second. boundDesktop reads
 * the chat hub state.
 */
package ai.brironex.ui.editor

import android.app.DownloadManager
import kotlinx.coroutines.delay
import org.json.JSONObject
import unnamed.DesktopException
import unnamed.NoteFileRef
import unnamed.OfficePaths
import unnamed.OpenedContext
import unnamed.parseLocation

class NativeBridge {

    suspend fun viewOfficeOriginal(data: JSONObject): String {
        val desktopId = data.getString("desktop_id")
        // Falls back to desktop_id when bound_desktop_id is absent.
        val bound = data.optString("bound_desktop_id", desktopId)
        // A missing or empty note_id becomes null.
        val noteId = data.optString("note_id").ifEmpty { null }
        val requestId = data.getString("request_id")
        // The path is optional and source stays null without it; when a path is given, getString
        // throws if source_desktop_id is missing.
        val source = if (data.has("path")) {
            val path = data.getString("path")
            // URLs are not accepted as paths
            if (!OfficePaths.isLocalPath(path) || path.contains("://")) {
                throw DesktopException("no_original")
            }
            NoteFileRef(data.getString("source_desktop_id"), path)
        } else null
        val progress = data.parseLocation(false)
        val inline = data.optBoolean("inline")
        // The trailing lambda gives readOfficeOriginal a check of isCurrentOfficeRequest for this
        // requestId.
        val deviceId = readOfficeOriginal(desktopId, bound, noteId, source, requestId, progress, inline) {
            isCurrentOfficeRequest(requestId)
        }
        // The workbook entry appears only when a device id came back; otherwise the payload is an
        // empty object.
        return success(JSONObject().apply {
            if (deviceId != null) put("workbook", JSONObject().put("deviceId", deviceId))
        })
    }

    // Polls the download manager until the download finishes or fails, giving up after ten minutes
    suspend fun waitForDownload(manager: DownloadManager, downloadId: Long): String {
        // 600_000 ms is ten minutes, which at 500 ms per poll allows about 1200 queries.
        val deadline = System.currentTimeMillis() + 600_000L
        val query = DownloadManager.Query().setFilterById(downloadId)
        while (System.currentTimeMillis() < deadline) {
            // A null cursor is skipped and polling goes on, as if the download were still running.
            manager.query(query)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    when (cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))) {
                        DownloadManager.STATUS_SUCCESSFUL -> {
                            return success(OpenedContext)
                        }
                        DownloadManager.STATUS_FAILED -> {
                            val reason = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON))
                            return failed("Download failed: $reason")
                        }
                        // PENDING, RUNNING, PAUSED: keep polling
                    }
                } else {
                    // No record for this download id
                    return failed("Download not found", 404)
                }
            }
            // delay suspends rather than blocking the thread, so cancelling the coroutine ends the
            // loop here.
            delay(500L)
        }
        return failed("Download timeout", 408)
    }

    // Device id of the desktop bound in the chat hub state, or empty when none is bound
    fun boundDesktop(): String =
        getChatHubService().currentState().optJSONObject("desktop_binding")
            ?.takeUnless { it.isNull("desktop_device_id") }
            ?.optString("desktop_device_id").orEmpty()
}
