/*
 * Answers JSON requests from the editor's web page with a JSON string that carries a code, a
 * status and either data or a message. Navigation requests are matched on their "to" value and
 * become history changes, activity launches or calls on the main activity. Most UI work is posted
 * through runOnUi, so the reply is built before that work runs. When the page reports that it is
 * ready, the queued script and message are flushed. Downloaded and draft files pass through a
 * fallback chain: the in-app text reader, the embeddable preview, an external viewer, and finally
 * a share sheet.
 */
package ai.brironex.ui.editor

import ai.brironex.MainActivity
import ai.brironex.R
import ai.brironex.data.remote.api.AuthApi
import ai.brironex.ui.bind.BindValueActivity
import ai.brironex.ui.viewer.DesktopFilePreviewActivity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.launch
import org.json.JSONObject
import unnamed.Analytics
import unnamed.ApiClients
import unnamed.AppUtils2
import unnamed.AuthRepository
import unnamed.BindState
import unnamed.BridgeUtils
import unnamed.ConnectionKey
import unnamed.EmbedUrlUtils
import unnamed.MaterialLocation
import unnamed.MessageDialog
import unnamed.NavigationDestination
import unnamed.NoteEditorHost
import unnamed.NoteKey
import unnamed.SecureStorage
import unnamed.ServiceException
import unnamed.TextFileReader
import unnamed.ToastUtils
import unnamed.WordPreviewFiles

/**
 * remoteAccount is compared with the stored workspace id before office originals are scoped, so a
 * null or blank value always ends in desktop_unbound.
 */
class NativeBridge(val activity: NoteEditorHost, val remoteAccount: String?) {

    companion object

    /**
     * Returns a NoteKey for remoteAccount and desktop only when all of these hold: the desktop is
     * bound (asked of the host by default), remoteAccount is non-blank and equals the stored
     * workspace id, and the workspace is active. Otherwise it throws desktop_unbound. Even when
     * all of that holds, binding must equal boundDesktop(), or desktop_changed is thrown, so a
     * caller holding a stale binding id is rejected.
     */
    fun officeOriginalScope(
        desktop: String,
        binding: String,
        allowed: Boolean = activity.isDesktopBound()
    ): NoteKey {
        if (allowed && !remoteAccount.isNullOrBlank() &&
            remoteAccount == SecureStorage.getWorkspaceId() && activity.isWorkspaceActive
        ) {
            if (binding != boundDesktop()) {
                throw ServiceException("desktop_changed")
            }
            return NoteKey(remoteAccount, desktop)
        }
        throw ServiceException("desktop_unbound")
    }

    /**
     * Runs action on the UI thread only when the host's activity is a MainActivity; otherwise it
     * replies 503 and never runs the action. Success means the action was posted, not that it
     * finished.
     */
    private fun onMain(action: (MainActivity) -> Unit): String {
        val mainActivity = activity.hostActivity as? MainActivity
            ?: return failed("Main navigation unavailable", 503)
        activity.runOnUi { action(mainActivity) }
        return success(emptyMap<String, Any?>())
    }

    /**
     * Dispatches on "to", which may be a string or a number because opt keeps the JSON type. Named
     * string routes are tried first, then -1 and 1 for back and forward, and then any other string
     * resets to the root. A non-empty noteId opens a note only when "to" is absent or some other
     * number.
     */
    private fun onNavigate(data: JSONObject): String {
        val to = data.opt("to")
        val noteId = data.optString("noteId", "")

        if (to == "MEETING_QA") {
            val uploadId = data.optString("upload_id")
            // The upload id must match the recording id this activity was started with; a blank id
            // fails.
            if (!uploadId.isBlank() && uploadId == activity.intent.getStringExtra("extra_recording")) {
                activity.runOnUi {
                    val meetingUploadId: String? = uploadId
                    val api: AuthApi = ApiClients.authApi
                    AuthRepository()
                    ApiClients.ensureSession()
                    // Users who are not bound are sent to the bind screen with source 5 instead of
                    // the chat.
                    if (!BindState.isBound()) {
                        val intent = Intent(activity, BindValueActivity::class.java)
                        intent.putExtra("extra_source", 5)
                        activity.startActivity(intent)
                    } else {
                        val mainActivity = NoteEditorActivity.mainActivityOf(activity)
                        if (mainActivity != null && meetingUploadId == null) {
                            mainActivity.selectDestination(NavigationDestination.CHAT)
                        } else {
                            val intent = Intent(activity, NoteEditorActivity::class.java)
                            intent.putExtra("extra_entry_route", "chat")
                            if (meetingUploadId != null) {
                                intent.putExtra("meeting_upload_id", meetingUploadId)
                            }
                            NoteEditorActivity.launch(activity, intent)
                        }
                    }
                }
                return success(emptyMap<String, Any?>())
            }
            return failed("Invalid meeting recording")
        }
        if (to == "UPLOAD_QUEUE") {
            return onMain { it.returnToUploadQueue(true) }
        }
        // Search and category routes are honoured only from the upload queue rail page. From any
        // other page they fall through, and because "to" is a string they end in the reset-to-root
        // branch.
        if (to == "KNOWLEDGE_SEARCH" && activity.pageName == "knowledge-upload-queue-rail") {
            return onMain { it.focusKnowledgeSearch() }
        }
        if (to == "KNOWLEDGE_CATEGORY" && activity.pageName == "knowledge-upload-queue-rail") {
            val category = data.optString("category")
            // Category must be one of this fixed set, and the match is case-sensitive: "mail"
            // passes, "Mail" fails.
            if (category !in setOf(
                    "all", "collection", "people", "note", "table", "webpage", "recording",
                    "podcast", "files", "aichat", "calendar", "mail", "im",
                    "favorite", "later", "shared"
                )
            ) return failed("Invalid knowledge rail navigation")
            return onMain { it.returnToKnowledgeCategory(category) }
        }
        if (to == "CAPTURE_MENU") {
            return showCaptureMenu(data)
        }
        if (to == "NEW_NOTE") {
            // A new note may only be opened from the knowledge page.
            if (activity.pageName == "knowledge") {
                return onMain { it.openNewNote(activity) }
            }
            return failed("Invalid new note source")
        }
        if (to == "ACCOUNT") {
            activity.runOnUi {
                // The popup is anchored to a fixed 44 by 44 rectangle at (12, 8), not to a
                // position sent by the page.
                activity.showAccountPopup(
                    JSONObject().put("x", 12).put("y", 8).put("width", 44).put("height", 44)
                )
            }
            return success(emptyMap<String, Any?>())
        }
        if (to == "DESKTOP_CHAT") {
            // An absent desktop_session_id becomes an empty string, which is still put into the
            // intent.
            val desktopSessionId = data.optString("desktop_session_id")
            activity.runOnUi {
                val intent = Intent(activity, NoteEditorActivity::class.java)
                    .putExtra("extra_entry_route", "chat")
                    .putExtra("desktop_session", desktopSessionId)
                    .putExtra("return_to_knowledge", true)
                NoteEditorActivity.launch(activity, intent)
            }
            return success(emptyMap<String, Any?>())
        }
        if (to == "COREMIO") {
            val url = data.optString("url")
            // The url must convert to an embed URL, but the raw url, not the converted one, is
            // passed to openCoremio.
            if (EmbedUrlUtils.toEmbedUrl(url) == null) return failed("Invalid coremio URL")
            return onMain { it.openCoremio(url) }
        }
        // Numbers may arrive as Int or Double depending on how the JSON was written, so both forms
        // are compared.
        if (to == -1 || to == -1.0) {
            activity.runOnUi { activity.goBack() }
            return success(emptyMap<String, Any?>())
        }
        if (to == 1 || to == 1.0) {
            activity.runOnUi {
                val history = activity.noteHistory
                // Forward moves only when an entry exists past historyIndex. For example, with
                // three entries and index 1, entry 2 is shown and the index becomes 2; at index 2
                // nothing happens.
                if (activity.historyIndex < history.size - 1) {
                    activity.showNote(history[++activity.historyIndex])
                }
            }
            return success(emptyMap<String, Any?>())
        }
        // Any other string route empties the history and shows the root; an index of -1 marks an
        // empty history.
        if (to is String) {
            activity.runOnUi {
                activity.noteHistory.clear()
                activity.historyIndex = -1
                activity.showRoot()
            }
            return success(emptyMap<String, Any?>())
        }
        if (noteId.isNotEmpty()) {
            activity.runOnUi {
                val history = activity.noteHistory
                Analytics.track("note_open", mapOf("note_id" to noteId))
                // The screen source is "chat" only when the current page is chat.
                val source = if (activity.pageName != "chat") "note_detail" else "chat"
                Analytics.trackScreen(mapOf("note_id" to noteId), "note_detail", source)
                // Opening a note drops any forward history
                if (activity.historyIndex < history.size - 1) {
                    history.subList(activity.historyIndex + 1, history.size).clear()
                }
                // For example, history [a, b, c] at index 0 loses b and c, then gets d appended,
                // giving [a, d] with index 1.
                history.add(noteId)
                activity.historyIndex = history.size - 1
                activity.showNote(noteId)
            }
            return success(emptyMap<String, Any?>())
        }
        return failed("Unknown navigation")
    }

    /**
     * Opens url as a browsable VIEW intent. Clearing component and selector leaves the intent
     * implicit, so the target is chosen from the URI alone. An empty or absent url fails before
     * anything is posted.
     */
    private fun onOpenLink(data: JSONObject): String {
        val url = data.optString("url", "")
        if (url.isEmpty()) {
            return failed("Missing url parameter")
        }
        try {
            activity.runOnUi {
                val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .addCategory(Intent.CATEGORY_BROWSABLE)
                viewIntent.component = null
                viewIntent.selector = null
                activity.startActivity(viewIntent)
            }
            return success(emptyMap<String, Any?>())
        } catch (e: Exception) {
            return failed("Cannot open URL: ${e.message}")
        }
    }

    private fun onWebContentReady(): String {
        val remoteAccess = remoteAccess
        // The bridge sync runs on remoteAccess's own scope, separately from the UI work below.
        remoteAccess.scope.launch { remoteAccess.syncBridge(this@NativeBridge) }
        activity.runOnUi {
            // Deliver what was queued while the page was still loading
            val scriptGate = activity.pendingScript
            scriptGate.ready = true
            val script = scriptGate.pending
            if (script != null) {
                // pending is cleared before deliver, so the same item is delivered once; at most
                // one script and one message are flushed here.
                scriptGate.pending = null
                scriptGate.deliver(script)
            }
            val messageGate = activity.pendingMessage
            messageGate.ready = true
            val message = messageGate.pending
            if (message != null) {
                messageGate.pending = null
                messageGate.deliver(message.first, message.second, message.third)
            }
            activity.updateSafeAreaTop()
            activity.hideLoadingOverlay()
            // Remote desktop pages get no lifecycle event; other pages are told onPageEnter or
            // onPageLeave according to whether the host is resumed at this moment.
            if (!activity.isRemoteDesktopPage()) {
                activity.sendNativeMessage(if (activity.resumed) "onPageEnter" else "onPageLeave", null)
            }
        }
        return success(emptyMap<String, Any?>())
    }

    /**
     * The request's bound_desktop_id must equal the currently bound desktop; otherwise the reply
     * is 400 with message desktop_changed and nothing opens. getString throws JSONException when a
     * key is absent, and this method does not catch it.
     */
    private fun openDesktopFilePage(data: JSONObject): String {
        val desktop = boundDesktop()
        if (data.getString("bound_desktop_id") != desktop) {
            val response = JSONObject().put("code", 400).put("status", "failed")
                .put("data", BridgeUtils.toJsonValue(emptyMap<String, Any?>()))
            response.put("message", "desktop_changed")
            return response.toString()
        }
        val desktopId = data.getString("desktop_id")
        val path = data.getString("path")
        NoteEditorActivity.openDesktopFile(activity, desktopId, "note", listOf(path))
        return JSONObject().put("code", 200).put("status", "success")
            .put("data", BridgeUtils.toJsonValue(JSONObject())).toString()
    }

    /**
     * Hands file to an external viewer through the app's FileProvider with read permission
     * granted. The MIME type comes from the lower-cased extension, with application/octet-stream
     * as the fallback. Without onUnavailable, the two fallbacks differ. When this app resolves as
     * the handler, every preview is skipped and the file is shared. When ActivityNotFoundException
     * is caught, the embeddable preview is still tried before sharing.
     */
    private fun openExternalOfficeOriginal(
        file: File,
        locationUnavailable: Boolean,
        onUnavailable: (() -> Unit)? = null
    ) {
        // locationUnavailable only adds the offline-mode toast; the open still goes ahead.
        if (locationUnavailable) {
            Toast.makeText(activity, R.string.offline_mode, Toast.LENGTH_LONG).show()
        }
        val uri = FileProvider.getUriForFile(activity, "ai.brironex.fileprovider", file)
        val mimeType = MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(file.extension.lowercase(Locale.ROOT))
            ?: "application/octet-stream"
        val launchIntent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, mimeType)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val resolved = launchIntent.resolveActivity(activity.packageManager)
        // Resolving to this app's own package is treated the same as having no external viewer.
        if (resolved?.packageName == activity.packageName) {
            if (onUnavailable != null) onUnavailable() else presentDownloaded(file, false)
            return
        }
        try {
            activity.startActivity(launchIntent)
        } catch (_: ActivityNotFoundException) {
            if (onUnavailable != null) onUnavailable() else presentDownloaded(file, preferDocumentReader = false)
        }
    }

    /** 解析 dataURL base64 图片 */
    fun parseBase64Image(data: String): ConnectionKey {
        // Defaults to png. For a data:image/ URL the extension comes from the first matching
        // subtype: "data:image/jpg;base64,..." gives jpg, and an unlisted subtype such as webp
        // falls back to png. Input without that prefix is decoded whole.
        var ext = "png"
        var encoded = data
        val lower = data.lowercase()
        if (lower.startsWith("data:image/")) {
            ext = when {
                lower.contains("image/png") -> "png"
                lower.contains("image/jpeg") || lower.contains("image/jpg") -> "jpg"
                lower.contains("image/gif") -> "gif"
                lower.contains("image/svg+xml") -> "svg"
                else -> "png"
            }
            // Only the text after the first comma is decoded; with no comma, the whole string,
            // header included, goes to the decoder.
            val comma = data.indexOf(',')
            if (comma >= 0) {
                encoded = data.substring(comma + 1)
            }
        }
        return try {
            ConnectionKey(Base64.decode(encoded, Base64.DEFAULT), ext)
        } catch (_: Exception) {
            ConnectionKey(null, ext)
        }
    }

    /**
     * Takes the first viewer that applies: the bundled text reader for small readable files, an
     * external app for docx, the embeddable preview activity, and finally a share sheet. The
     * reader branch requires preview allowed, reader preferred, no location, an active host and
     * the WEB_MESSAGE_LISTENER feature.
     */
    private fun presentDownloaded(
        destination: File,
        allowPreview: Boolean = true,
        location: MaterialLocation? = null,
        preferDocumentReader: Boolean = true
    ) {
        if (allowPreview && preferDocumentReader && location == null && activity.isActive()) {
            val extension = TextFileReader.readableExtension(destination.name)
            // csv files are capped at 512 KiB and other readable types at 4 MiB. For example, a
            // 600 KiB csv skips the reader, while a 600 KiB file of another readable type can use
            // it.
            val limit = if (extension == "csv") 512 * 1024 else 4 * 1024 * 1024
            if (extension != null && destination.length() <= limit &&
                BridgeUtils.isFeatureSupported("WEB_MESSAGE_LISTENER")
            ) {
                val readerAvailable = try {
                    // Opening and closing the asset only checks that the reader page is bundled; a
                    // missing asset throws IOException and the reader is skipped.
                    activity.assets.open("web/editor/text-file-reader.html").use { }
                    true
                } catch (e: IOException) {
                    false
                }
                if (readerAvailable) {
                    // Both fallbacks re-enter this method, one with preview off entirely and one
                    // with the reader not preferred, so neither can reach the reader again.
                    activity.openPresentation(
                        destination, null, null,
                        { presentDownloaded(destination, false) },
                        { presentDownloaded(destination, preferDocumentReader = false) },
                        null
                    )
                    return
                }
            }
            // Within the reader branch, a docx that could not use the reader goes to an external
            // app; other types fall through.
            if (destination.extension.equals("docx", true)) {
                openExternalOfficeOriginal(destination, false)
                return
            }
        }
        // The second argument tells the check whether a line location was requested.
        if (allowPreview && DesktopFilePreviewActivity.isEmbeddablePreview(
                destination.name,
                location?.line != null
            )
        ) {
            val intent = Intent(activity, DesktopFilePreviewActivity::class.java)
                .putExtra("path", destination.path)
                .putExtra("location", location?.toJson()?.toString())
            activity.startActivity(intent)
            return
        }
        // Sharing cannot honour a location, so the offline-mode toast is shown first.
        if (location != null) {
            Toast.makeText(activity, R.string.offline_mode, Toast.LENGTH_LONG).show()
        }
        val mimeType = MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(destination.extension.lowercase(Locale.ROOT))
            ?: "application/octet-stream"
        AppUtils2.shareFile(activity.hostActivity, destination, mimeType, destination.name)
    }

    /** Office 临时草稿附件只打开。 */
    fun presentDraftAttachment(file: File) {
        // doc and docx drafts go straight to AppUtils2.openFile with true, and a false result
        // shows the no-application warning.
        val extension = file.extension.lowercase(Locale.ROOT)
        if (extension == "doc" || extension == "docx") {
            if (!AppUtils2.openFile(activity.hostActivity, file.path, true)) {
                ToastUtils.showDefaultWarningToast(
                    activity.hostActivity,
                    activity.getString(R.string.file_no_application)
                )
            }
            return
        }
        if (WordPreviewFiles.isPreviewName(file.name)) {
            // When no external viewer exists, a dialog offers to open the file through openFile
            // with false. The dialog is shown only while the host and the workspace are still
            // active.
            openExternalOfficeOriginal(file, false) {
                if (activity.isActive() && activity.isWorkspaceActive) {
                    val dialog = MessageDialog(activity.hostActivity, 14)
                    dialog.messageView.text = file.name
                    dialog.setTitle(2131100754, activity.getString(R.string.file_no_application))
                    dialog.addButton(-2, activity.getString(2131755115), onClick = { dialog.dismiss() })
                    dialog.addButton(-1, activity.getString(2131755546), onClick = {
                        dialog.dismiss()
                        AppUtils2.openFile(activity.hostActivity, file.path, false)
                    })
                    dialog.show()
                }
            }
            return
        }
        // Every other draft skips previews; with allowPreview false, presentDownloaded ends in the
        // share sheet.
        presentDownloaded(file, false)
    }

}
