/*
 * Bridges the note editor's web page to native remote-desktop, hosted workbook, upload and audio
 * state. Opening a file takes one of three routes. It may load a hosted page directly, or it
 * launches a download coroutine or an office-link coroutine, both on remoteScope. openDesktopFile
 * and downloadDesktopFile hand requests to each other. destroy tears down every held resource in a
 * fixed sequence.
 */
package ai.brironex.ui.editor

import android.webkit.JavascriptInterface
import java.util.Collections
import org.json.JSONObject
import unnamed.ActionDispatcher2
import unnamed.AudioPlayerState
import unnamed.BridgeActionCoroutine
import unnamed.CollectionUtils
import unnamed.CoroutineLauncher
import unnamed.DesktopSessions
import unnamed.DesktopUploader
import unnamed.DownloadFileCoroutine
import unnamed.EditorMemoryCallbacks
import unnamed.EmbeddedViews
import unnamed.FileTypes
import unnamed.FileUrls
import unnamed.GatewayProvider
import unnamed.HostedPageShellCoroutine
import unnamed.HubState
import unnamed.Invocable
import unnamed.JsonUtils
import unnamed.LocalFiles
import unnamed.NativeDispatcher
import unnamed.NoteEditorHost
import unnamed.PathRange
import unnamed.StringUtils
import unnamed.TaskKeys
import unnamed.TaskScope
import unnamed.ToastUtils
import unnamed.WechatSettingsState

/**
 * Bridge methods exposed to JS.
 */
class NativeBridge {
    /**
     * Stays null when no sessions exist, so every use goes through a safe call and then does
     * nothing.
     */
    var desktopSessionsOrNull: DesktopSessions? = null

    /**
     * pauseEnterpriseViewer reads this before closeDesktopSessions sets it to null, so the ended
     * event still gets the id.
     */
    var enterpriseViewerId: String? = null

    /**
     * Set just before the office-link coroutine launches; while it is true, further office-link
     * opens return at once, and nothing in this class sets it back.
     */
    var openingOfficeLink = false

    var wechatSettings: WechatSettingsState? = null

    /**
     * One-shot exit callback: closeHostedWorkbook clears it before invoking, so a second call
     * returns false.
     */
    private var workbookExit: Invocable? = null

    val activity: NoteEditorHost

    private val remoteScope: TaskScope

    val desktopAudio: AudioPlayerState

    internal var gatewayProvider: GatewayProvider

    val embedded: EmbeddedViews

    val uploads: DesktopUploader

    private val memoryCallbacks: EditorMemoryCallbacks

    fun closeDesktopSessions() {
        desktopSessionsOrNull?.cancelAll()
        enterpriseViewerId = null
        activity.injectRemoteDesktopScripts(null)
    }

    fun closeHostedWorkbook(): Boolean {
        val close = workbookExit ?: return false
        workbookExit = null
        embedded.remove("workbook")
        close.invoke()
        return true
    }

    fun desktopAccountChanged() {
        if (activity.isWorkspaceActive) return
        val sessions = desktopSessionsOrNull
        // Credentials are cleared only when a non-empty one was stored and the provider now
        // returns a different value; an empty stored credential is never compared.
        if (sessions != null && sessions.lastCredential.isNotEmpty() && sessions.credentialProvider.invoke() != sessions.lastCredential) {
            sessions.clearCredentials()
        }
        activity.sendNativeMessage("onUserStatusChange", "{}")
    }

    fun desktopViewerResumed() {
        // Runs the account check first, then sends the resume event only while the workspace is
        // active; a missing device extra becomes an empty string.
        desktopAccountChanged()
        if (!activity.isWorkspaceActive) return
        val deviceId = activity.intent.getStringExtra("desktop_device_id")
        activity.sendNativeMessage("onRemoteDesktopEvent", JsonUtils.objectOf("type", "resume", "id", "").put("deviceId", deviceId.orEmpty()).toString())
    }

    fun destroy() {
        wechatSettings?.let { state ->
            state.disposed = true
            state.generation++
        }
        wechatSettings = null
        if (!activity.isRemoteDesktopPage) activity.activity.application.unregisterComponentCallbacks(memoryCallbacks)
        // A pending hub request is completed as cancelled only when this bridge owns it, leaving
        // other owners' requests untouched.
        val request = HubState.pending
        if (request != null && request.owner === this) request.complete(JSONObject().put("status", "cancelled"))
        embedded.release()
        // Copy the keys first, since cancelling removes entries from the map.
        for (key in CollectionUtils.toSnapshotList(uploads.tasks.keys)) uploads.cancel(key)
        desktopAudio.closed = true
        desktopAudio.reset()
        remoteScope.taskContext[TaskKeys.HANDLE]?.cancel(null)
        desktopSessionsOrNull?.let { running ->
            running.cancelAll()
            running.exceptionHandler.cancel(null)
        }
        // Remote desktop pages skip detaching and the chat hub dispatch, under the same condition
        // that skips unregistering the memory callbacks.
        if (!activity.isRemoteDesktopPage) {
            getRemoteAccess().detach(this)
            val chatHub = getChatHubService()
            chatHub.runOnMain(ActionDispatcher2(chatHub, 2, this))
        }
    }

    fun downloadDesktopFile(device: String, path: String, location: PathRange?, offer: Boolean, sourceVisible: Invocable) {
        // A .docx path goes to openDesktopFile with hosted pages disallowed, so it takes either
        // the office-link route or the download route there.
        if (StringUtils.endsWith(path, ".docx", ignoreCase = true)) {
            openDesktopFile(device, path, location, false, sourceVisible)
            return
        }
        CoroutineLauncher.launch(remoteScope, null, null, DownloadFileCoroutine(this, path, offer, device, sourceVisible, location, null), 3)
    }

    @get:JavascriptInterface
    val currentNoteId: String
        get() {
            // On an inactive workspace the getter returns a failure payload with code 401 instead
            // of a note id.
            if (!activity.isWorkspaceActive) return failed("Account changed", 401)
            return success(Collections.singletonMap("noteId", getActiveNoteId()))
        }

    fun openDesktopFile(device: String, path: String, location: PathRange?, allowHostedFilePage: Boolean, sourceVisible: Invocable) {
        // Returns without doing anything when the source is no longer visible, so a closed source
        // never starts an open or a download.
        if (!(sourceVisible.invoke() as Boolean)) {
            return
        }
        if (!FileTypes.isOfficeLink(path)) {
            // A hosted page is used only when allowed, with no target line, a non-PDF path and no
            // local file; for example "report.pdf" fails the PDF check and is downloaded with the
            // offer flag set.
            if (allowHostedFilePage && location?.line == null && !StringUtils.endsWith(path, ".pdf", ignoreCase = true)) {
                if (LocalFiles.resolve(path) == null) {
                    try {
                        val noteId = device
                        val uri = FileUrls.toFileUrl(path)
                        NoteEditorActivity.RecentBoxLexiconLoader(activity, noteId, "note", uri)
                    } catch (_: Exception) {
                        ToastUtils.showErrorToast(activity.activity, activity.getString(2131755176))
                    }
                    return
                }
            }
            downloadDesktopFile(device, path, location, true, sourceVisible)
            return
        }
        if (openingOfficeLink) {
            return
        }
        openingOfficeLink = true
        CoroutineLauncher.launch(remoteScope, null, null, BridgeActionCoroutine(this, device, path, location, sourceVisible, null), 3)
    }

    fun pause() {
        // Clears pendingPlay before pausing; the player may be null, in which case only the flag
        // changes.
        desktopAudio.pendingPlay = false
        desktopAudio.player?.pause()
    }

    fun pauseEnterpriseViewer() {
        val id = enterpriseViewerId
        closeDesktopSessions()
        if (id != null) desktopViewerEnded(id, "remote_connection_closed")
    }

    fun setVisible(visible: Boolean) {
        embedded.isVisible = visible
        // Every embedded view is refreshed after the visibility flag changes, so each one sees the
        // new value.
        for (session in embedded.views.values) embedded.refresh(session)
        val chatHub = getChatHubService()
        chatHub.runOnMain(NativeDispatcher(0, chatHub, this, visible))
    }

    fun showHostedPage(device: String, view: String, id: String) {
        CoroutineLauncher.launch(remoteScope, null, null, HostedPageShellCoroutine(this, device, view, id, null, 12), 3)
    }

    fun updateHostedWorkbookInsets() {
        // Only the workbook view is refreshed; when no workbook is embedded this does nothing.
        embedded.views["workbook"]?.let(embedded::refresh)
    }
}
