/*
 * Answers the web editor's bridge requests: recording results, capture menus, workspace card
 * notices, analytics, office reader exits and follow-up uploads, returning JSON strings built by
 * success and failed. Several handlers compare the desktop in the request with boundDesktop() and
 * check the active workspace, so a switch of desktop or account mid-request is answered with 401,
 * 403 or 409 instead of acting on stale state. Recording refreshes are deduplicated through the
 * shared recordingSequence and recordingRequests pair so that only the newest request per
 * recording answers. The follow-up upload re-checks isUploadFollowupActive after every suspension.
 */
package ai.brironex.ui.editor

import ai.brironex.MainActivity
import ai.brironex.data.model.NoteItem
import ai.brironex.data.model.SyncStatus
import ai.brironex.data.sync.CaptureUploadTarget
import androidx.lifecycle.lifecycleScope
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import unnamed.AccountConfig
import unnamed.Analytics
import unnamed.AppStateHolder
import unnamed.BridgeResponses
import unnamed.BrowserActivity
import unnamed.DesktopException
import unnamed.FeatureFlags
import unnamed.JsonBuilder
import unnamed.OfficeReadResult
import unnamed.PopupHolder
import unnamed.SnapshotMerger
import unnamed.WebViewUnsupportedException
import unnamed.WorkspaceCardSources

// Handlers that answer editor requests for recording results, capture menus, workspace card
// notices, analytics tracking, office reader sessions and follow-up uploads.
class NativeBridge(
    val activity: BrowserActivity,
    val account: String? = null,
    val remoteAccount: String? = null
) {
    val uploads = activity.desktopUploader

    companion object {
        /**
         * Source of request tokens; incrementAndGet gives every refresh a strictly larger token
         * across all bridge instances.
         */
        private val recordingSequence = AtomicLong()

        /**
         * Maps "account:uploadId" to the newest refresh token for it; being in the companion, it
         * is shared by every NativeBridge.
         */
        @JvmField
        val recordingRequests = ConcurrentHashMap<String, Long>()
    }

    private fun presentOfficeDownload(result: OfficeReadResult) {
        presentDownloaded(result.file, false)
    }

    /**
     * The open flag is cleared and the chrome restored even when no requestId is given; only the
     * event to the page needs one.
     */
    private fun exitOfficeReader(requestId: String?) {
        activity.officeReaderState().isOpen = false
        activity.restoreChrome()
        if (requestId != null) {
            activity.dispatchEvent(
                "onOfficeReaderExit",
                JSONObject().put("requestId", requestId).put("action", "back").toString()
            )
        }
    }

    /**
     * The page is told about the failure only when it supplied both requestId and session;
     * otherwise the user sees a native popup instead.
     */
    private fun reportOfficeReadFailure(requestId: String?, session: String?) {
        if (requestId != null && session != null) {
            activity.dispatchEvent(
                "onOfficeReaderExit",
                JSONObject().put("requestId", requestId).put("action", "failed").toString()
            )
        } else {
            PopupHolder.show(activity.hostActivity, activity.getString(2131755176))
        }
    }

    /**
     * A specific reason is reported only while the bridge is active and remoteAccount still equals
     * the current workspace; any other case becomes a 401 "Account changed" whatever the error
     * was.
     */
    fun remoteDesktopFailure(error: Exception): String {
        if (activity.isBridgeActive() && remoteAccount == AccountConfig.currentWorkspaceId()) {
            val reason = when (error) {
                is WebViewUnsupportedException -> "webview_unsupported"
                is DesktopException ->
                    if (error.errorCode == "remote_access_disabled") "desktop_unsupported" else error.errorCode
                else -> "remote_desktop_failed"
            }
            return failed(reason)
        }
        return failed("Account changed", 401)
    }

    fun requestRemoteRecordingResults(
        uploadId: String,
        callbackId: String,
        refresh: Boolean,
        account: String?,
        local: NoteItem?
    ) {
        // A missing local note counts as not synced, and snapshot is then null.
        val synced = local?.syncStatus == SyncStatus.Synced
        val snapshot = local?.let {
            JSONObject()
                .put(
                    "snapshot",
                    SnapshotMerger.merge(
                        JsonBuilder.of("note_id", it.noteId, "title", it.title).put("content", it.content),
                        synced
                    )
                )
                .put("updated_at", JSONObject.NULL)
        }
        // An unsynced local note answers at once with its own snapshot, with no account check and
        // no remote call.
        if (snapshot != null && !synced) return callback(callbackId, success(snapshot))
        // With no account, a synced local snapshot is still returned; only when there is none does
        // the call fail with 401.
        if (account == null) {
            return callback(callbackId, snapshot?.let(::success) ?: failed("Please bind your desktop first", 401))
        }
        // Without refresh the result comes from readRecordingResults, which also gets the
        // snapshot, and no token is taken, so it cannot be superseded.
        if (!refresh) {
            activity.lifecycleScope.launch {
                callback(callbackId, readRecordingResults(account, uploadId, snapshot))
            }
            return
        }
        // Example: tokens 5 then 6 for "acc:u1" leave the map at 6; when token 5's result arrives,
        // remove("acc:u1", 5) is false and it is dropped, and token 6's result removes the entry
        // and answers.
        val key = "$account:$uploadId"
        val token = recordingSequence.incrementAndGet()
        recordingRequests[key] = token
        val chatHubService = getChatHubService()
        val onResult: (String) -> Unit = { result ->
            activity.lifecycleScope.launch {
                // Only the newest request for this recording may answer.
                if (!recordingRequests.remove(key, token)) return@launch
                callback(callbackId, result)
            }
        }
        // A connected local link is preferred and queried on the service's own scope; otherwise
        // the HTTP GET is used with uploadId encoded as a path segment.
        if (chatHubService.localLink.isConnected) {
            chatHubService.scope.launch { onResult(chatHubService.fetchLocalRecordingResults(uploadId)) }
            return
        }
        chatHubService.get("/v1/mobile/recordings/" + AppStateHolder.encodeSegment(uploadId) + "/results", onResult)
    }

    private fun showCaptureMenu(data: JSONObject): String {
        val desktopId = data.optString("target_desktop_device_id").takeUnless { it.isBlank() }
        val folderId = data.optString("target_folder_id").takeUnless { it.isBlank() }
        // Fails when capture_action is present at all, or when a target desktop or folder is given
        // without a capture context.
        if (data.has("capture_action") || (desktopId != null || folderId != null) && !activity.hasCaptureContext()) {
            return failed("Invalid capture source")
        }
        // A blank bound desktop is treated as none, so the target falls back to null rather than
        // an empty id.
        val bound = boundDesktop().takeUnless { it.isBlank() }
        // An explicit desktop must equal the bound one, so a desktop switched since the page
        // rendered gets 409.
        if (desktopId != null && desktopId != bound) return failed("The selected desktop changed", 409)
        val accountId = AccountConfig.currentWorkspaceId() ?: return failed("No active account", 403)
        val target = CaptureUploadTarget(accountId, desktopId ?: bound, folderId)
        val explicitDesktop = desktopId != null
        return onMain { mainActivity ->
            mainActivity.openCaptureMenu(
                target,
                explicitDesktop || !activity.hasCaptureContext(),
                explicitDesktop,
                if (explicitDesktop) activity else null
            )
        }
    }

    private fun showWorkspaceCardNotice(data: JSONObject): String {
        val source = activity.currentSource()
        val desktop = boundDesktop()
        FeatureFlags.refresh()
        val enabled = FeatureFlags.isWorkspaceEnabled()
        val text = data.optString("text")
        // getString throws JSONException when desktop_id is absent, unlike optString for text, so
        // that key must always be sent.
        val desktopId = data.getString("desktop_id")
        val failure = BridgeResponses.failure("Workspace is unavailable or the desktop changed", 400)
        // All five conditions must hold; the same 400 failure is returned whether a check fails or
        // the host declines to show the notice.
        if (source in WorkspaceCardSources.allowed && text.isNotEmpty() && enabled &&
            desktop.isNotEmpty() && desktopId == desktop
        ) {
            val key = data.getString("key")
            val host = activity.hostActivity as? MainActivity
            if (host != null && host.showWorkspaceCardNotice(text, key, desktopId)) {
                return BridgeResponses.success(JSONObject())
            }
        }
        return failure
    }

    /**
     * Wraps data in the code/status/data envelope; BridgeResponses.toJsonValue converts it first,
     * so maps, such as the empty map from the tracking handlers, can be passed.
     */
    fun success(data: Any): String =
        JSONObject().put("code", 200).put("status", "success").put("data", BridgeResponses.toJsonValue(data)).toString()

    suspend fun uploadFollowupOriginal(desktop: String, preview: Boolean): String {
        val workspaceId = account
        // Requires an active follow-up and a non-blank account given to this bridge; both fail
        // with the same 409.
        if (!activity.isUploadFollowupActive() || workspaceId.isNullOrBlank()) return failed("Upload follow-up unavailable", 409)

        val captureId = activity.extrasHolder.value?.getString("capture_id")
            ?: return failed("Upload follow-up unavailable", 409)
        val workspaceStore = activity.workspaceState
        val capture = workspaceStore.database().noteDao().getNoteById(captureId) ?: return failed("Phone original unavailable", 404)
        val file = withContext(Dispatchers.IO) { workspaceStore.cachedMediaFile(capture, captureId) }
            ?: return failed("Phone original unavailable", 404)
        // Checked again because the database read and file lookup suspended, and the follow-up may
        // have ended meanwhile.
        if (!activity.isUploadFollowupActive()) return failed("Upload follow-up unavailable", 409)

        // Without preview, a blank desktop only returns the file name; a desktop id uploads the
        // file there.
        if (!preview) return if (desktop.isBlank()) success(JSONObject().put("name", file.name)) else {
            if (desktop != boundDesktop()) return failed("Desktop changed", 409)
            val path = uploads.sendFile(
                file, file.name, "", desktop,
                expectedDesktop = desktop,
                originalTimes = capture.config?.fileTimes?.takeIf { capture.absolutePath.isNotBlank() }
            )
            // Re-checked after the upload suspends, so a path is returned only if the follow-up
            // and the bound desktop both survived it.
            if (activity.isUploadFollowupActive() && desktop == boundDesktop()) {
                success(JSONObject().put("name", file.name).put("path", path))
            } else failed("Upload follow-up unavailable", 409)
        }

        // Preview and a desktop target cannot be combined.
        if (desktop.isNotBlank()) return failed("Conflicting original actions")
        val draftSource = withContext(Dispatchers.IO) { copyToDraft(file) }
        return if (activity.isUploadFollowupActive()) {
            // If presenting fails, the draft copy is deleted before the exception is rethrown, so
            // no orphan copy is left.
            try { presentDraftAttachment(draftSource) } catch (fault: Exception) {
                withContext(Dispatchers.IO) { draftSource.delete() }
                throw fault
            }
            success(JSONObject().put("name", file.name))
        } else {
            // The follow-up ended during the copy, so the copy is discarded rather than attached.
            withContext(Dispatchers.IO) { draftSource.delete() }
            failed("Upload follow-up unavailable", 409)
        }
    }

    private fun trackPageView(data: JSONObject): String {
        val name = data.optString("page_name", "")
        if (name.isEmpty()) return failed("Missing page_name parameter")
        // An empty from_page is passed as a null referrer.
        val referrer = data.optString("from_page", "").takeIf { it.isNotEmpty() }
        // page_name, from_page and click_type are left out of the properties; the first two go as
        // separate arguments.
        Analytics.logPageView(data.toAnalyticsMap(setOf("page_name", "from_page", "click_type")), name, referrer)
        return success(emptyMap<String, Any>())
    }

    private fun trackClick(data: JSONObject): String {
        val clickType = data.optString("click_type", "")
        if (clickType.isEmpty()) return failed("Missing click_type parameter")
        Analytics.logClickEvent(clickType, data.toAnalyticsMap(setOf("click_type")))
        return success(emptyMap<String, Any>())
    }

    /**
     * Keys keep JSONObject iteration order; for example {"page_name":"home","n":1,"o":{"x":2}}
     * with page_name excluded gives {n=1, o="{\"x\":2}"}.
     */
    private fun JSONObject.toAnalyticsMap(excluded: Set<String>): Map<String, Any?> {
        val props = LinkedHashMap<String, Any?>()
        for (key in keys()) {
            if (key in excluded) continue
            props[key] = when (val value = opt(key)) {
                // JSONObject.NULL becomes a plain null, and nested objects and arrays become their
                // JSON text.
                null, JSONObject.NULL -> null
                is Boolean, is Number, is String -> value
                else -> value.toString()
            }
        }
        return props
    }

    /**
     * noteId, localPath and content each appear under two keys, and sub-note counts, lists and
     * restrictions are always empty or zero.
     */
    fun NoteItem.toJsMap(): Map<String, Any?> = mapOf(
        "noteId" to noteId,
        "processed" to processed,
        "localPath" to localPath,
        "category" to category.value,
        "source" to source.value,
        "title" to title,
        "createdAt" to createdAt,
        "updatedAt" to updatedAt,
        "originalResourceId" to noteId,
        "originalResourcePath" to localPath,
        "originalResourceType" to "Note",
        "summaryBtnVisible" to true,
        "parsedContent" to content,
        "summary" to summary,
        "isFavorited" to isFavorited,
        "favoriteAt" to favoriteAt,
        "content" to content,
        "isPinned" to isPinned,
        "subNoteTotalCount" to 0,
        "subNotes" to emptyList<Any>(),
        "mentionedSubNotes" to emptyList<Any>(),
        "restrictions" to emptyList<Any>()
    )
}
