/*
 * Exposes one JavaScript-callable entry point that the web page uses to run native operations by
 * name, passing a JSON envelope that holds a callback stub and a data payload. Each call passes a
 * fixed series of gates before a when-dispatch picks a handler: the workspace must still be active
 * and match the account this bridge was built for, the remote desktop viewer allows only some
 * methods, the arguments must pass schema validation, and source-extra notes are read-only. A
 * handler either answers at once through syncReturn or cb.complete, or starts work and returns an
 * empty string. That work runs on the UI thread, the host's lifecycleScope, the injected
 * remoteScope or a chatHubService callback, and its result is later delivered against the stub.
 * Any exception becomes a 500 failure, returned inline when no stub was parsed and otherwise
 * pushed through a ResponseCallback.
 */
package ai.brironex.ui.editor

import android.webkit.JavascriptInterface
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import unnamed.ApiSchema
import unnamed.AppUtils
import unnamed.DesktopBridgePolicy
import unnamed.LanguageUtils
import unnamed.NativeBridgeSupport
import unnamed.NoteEditorHost
import unnamed.ResponseCallback
import unnamed.SecureStorage
import unnamed.SyncCallback

/**
 * JavaScript bridge class.
 * All methods annotated with @JavascriptInterface are callable from JS
 */
class NativeBridge(
    val activity: NoteEditorHost,
    val remoteAccount: String,
    private val remoteScope: CoroutineScope,
) {

    @JavascriptInterface
    @Throws(JSONException::class)
    fun call(methodName: String, argsJson: String): String {
        // This check runs before the arguments are parsed, so no stub is known yet and the failure
        // can only come back as the synchronous return value.
        if (!activity.isWorkspaceActive()) {
            return failed("Account changed", 401)
        }
        // Declared outside the try so the catch block can tell whether a callback target exists;
        // if JSONObject(argsJson) itself throws, stub is still empty and the error is returned
        // inline.
        var stub = ""
        try {
            val outer = JSONObject(argsJson)
            // A missing "_dscbstub" key yields an empty stub, and the catch block treats that as a
            // caller waiting for a synchronous answer.
            stub = outer.optString("_dscbstub", "")

            // The capability probe is answered before "data" is required and before the account,
            // desktop and validation gates. A missing data object or name gives an empty name, and
            // the reply is {"data": true} or {"data": false} depending on ApiSchema.
            if (methodName == "_dsb.hasNativeMethod") {
                val name = outer.optJSONObject("data")?.optString("name").orEmpty()
                return JSONObject().put("data", ApiSchema.isKnownMethod(name)).toString()
            }

            // getJSONObject throws JSONException when "data" is missing or is not an object; since
            // the stub is already captured, the catch block reports that as a 500 through the
            // callback.
            val payload = outer.getJSONObject("data")
            // This callback serves only the branches that answer immediately; deferred branches
            // build their own SyncCallback with the same stub inside their coroutine or service
            // callback.
            val cb = SyncCallback(stub, ResponseCallback(activity, 2))
            // Besides re-checking that the workspace is active, this compares the account fixed at
            // construction with the stored workspace id. A bridge created for workspace "A"
            // therefore gets 401 once storage holds "B", and, unlike the first check, the failure
            // goes through cb because the stub is now known.
            if (remoteAccount != SecureStorage.getWorkspaceId() ||
                !activity.isWorkspaceActive()
            ) {
                return cb.complete(failed("Account changed", 401))
            }
            // On the remote desktop viewer page, only methods that DesktopBridgePolicy accepts for
            // this payload get through; everything else fails with 403 before argument validation
            // runs.
            if (
                activity.isRemoteDesktopPage() &&
                !DesktopBridgePolicy.isSupportedBridgeMethod(methodName, payload)
            ) {
                return syncReturn(cb, failed("Not available in the remote desktop viewer", 403))
            }
            // A non-null result is a validation message and becomes a failure with the default
            // code; null lets the call continue to the read-only check and the dispatch.
            ApiSchema.validateArguments(methodName, payload)?.let {
                return syncReturn(cb, failed(it))
            }
            // When the host has a source extra, the write operations listed here are refused with
            // 403 while reads still dispatch normally. The names must match the mutating branches
            // of the when below, so a new write method has to be added here as well.
            if (
                activity.hasSourceExtra() &&
                methodName in setOf(
                    "onSaveNote",
                    "onDelete",
                    "onChangeFavorited",
                    "onChangeProcessed",
                    "uploadImage",
                    "onCreateNote",
                    "addNoteToCollection",
                    "removeNoteFromCollection"
                )
            ) {
                return syncReturn(cb, failed("Remote recording notes are read-only", 403))
            }

            // The value of each branch is the string handed back to JavaScript: the syncReturn
            // result for immediate answers, or "" when the answer will arrive later addressed by
            // the stub.
            return when (methodName) {
                "_dsb.dsinit" -> ""
                // Auth
                "openAuthSession" -> {
                    // getString throws when "url" is missing, which the catch block turns into a
                    // 500 sent through the stub.
                    asyncOpenAuthSession(payload.getString("url"), stub); ""
                }
                "closeAuthSession" -> {
                    // The dismissal runs on the UI thread and receives the stub, so the reply
                    // comes from that dismissal rather than from this branch.
                    activity.runOnUi { activity.dismissAuthSession(stub) }; ""
                }
                // User
                "getUserInfo" -> {
                    // Work launched in lifecycleScope is cancelled when the host's lifecycle is
                    // destroyed, so in that case this reply is never completed.
                    activity.lifecycleScope.launch {
                        SyncCallback(stub, ResponseCallback(activity, 2))
                            .complete(activity.getUserInfo())
                    }
                    ""
                }
                // App language
                "setAppLanguage" -> {
                    activity.runOnUi { applyAppLanguage(stub, payload) }; ""
                }
                "getAppLanguage" -> {
                    // Built and returned within the same call, so no stub-addressed reply follows.
                    syncReturn(cb, success(LanguageUtils.buildLanguageJson(activity)))
                }
                "onOpenInAppBrowser" -> {
                    val requestedUrl = payload.optString("url")
                    // optString gives an empty string when "url" is absent, and that goes through
                    // the same sanitizing. A null result from sanitizeHttpUrl means the URL was
                    // rejected and produces the "Invalid web URL" failure.
                    val url = AppUtils.sanitizeHttpUrl(requestedUrl)
                    if (url == null) {
                        syncReturn(
                            cb,
                            failed("Invalid web URL")
                        )
                    } else {
                        // The page opens on the UI thread with the spinner off, and the stub goes
                        // along so the opening step can answer the caller.
                        activity.runOnUi { openWebPage(url, stub, showSpinner = false) }
                        ""
                    }
                }
                // Navigation
                "onOpenLink" -> syncReturn(cb, onOpenLink(payload))
                "onNavigate" -> syncReturn(cb, onNavigate(payload))
                "showUserActionMenu" -> {
                    // The menu needs the UI thread, and the stub is passed so the menu handler can
                    // reply once the user acts.
                    activity.runOnUi { showUserActionMenu(stub, payload) }; ""
                }
                "trackClick" -> syncReturn(cb, trackClick(payload))
                "trackPageView" -> syncReturn(cb, trackPageView(payload))
                // Notes
                "getNotes" -> {
                    // Note, link, collection and file operations all hand the payload and stub to
                    // helpers that reply later, so every one of these branches returns an empty
                    // string at once.
                    asyncGetNotes(payload, stub); ""
                }
                "getNoteDetail" -> {
                    asyncGetNoteDetail(payload, stub); ""
                }
                "onSaveNote" -> {
                    asyncSaveNote(payload, stub); ""
                }
                "onDelete" -> {
                    asyncDelete(payload, stub); ""
                }
                "onChangeFavorited" -> {
                    asyncChangeFavorited(payload, stub); ""
                }
                "onChangeProcessed" -> {
                    asyncChangeProcessed(payload, stub); ""
                }
                "onSummarize" -> {
                    asyncSummarize(payload, stub); ""
                }
                "onCreateNote" -> {
                    asyncCreateNote(payload, stub); ""
                }
                "getCurrentNoteId" -> syncReturn(cb, getCurrentNoteId())
                // Inlinks/Sublinks
                "getInlinks" -> {
                    asyncGetInlinks(payload, stub); ""
                }
                "getSublinks" -> {
                    asyncGetSublinks(payload, stub); ""
                }
                "addInlink" -> {
                    asyncAddInlink(payload, stub); ""
                }
                "deleteInlink" -> {
                    asyncDeleteInlink(payload, stub); ""
                }
                "addSublink" -> {
                    asyncAddSublink(payload, stub); ""
                }
                "deleteSublink" -> {
                    asyncDeleteSublink(payload, stub); ""
                }
                // Collections
                "getCollections" -> {
                    asyncGetCollections(payload, stub); ""
                }
                "getAddedCollections" -> {
                    asyncGetAddedCollections(payload, stub); ""
                }
                "addNoteToCollection" -> {
                    asyncAddNoteToCollection(payload, stub); ""
                }
                "removeNoteFromCollection" -> {
                    asyncRemoveNoteFromCollection(payload, stub); ""
                }
                // Image/File
                "getMDImageURL" -> {
                    asyncGetMDImageURL(payload, stub); ""
                }
                "downloadFile" -> {
                    asyncDownloadFile(payload, stub); ""
                }
                "previewFile" -> {
                    asyncPreviewFile(payload, stub); ""
                }
                "uploadImage" -> {
                    asyncUploadImage(payload, stub); ""
                }
                // Keyboard
                "getKeyboardStatus" -> {
                    // Only the stub is passed, because the keyboard status needs no arguments from
                    // the payload.
                    asyncGetKeyboardStatus(stub); ""
                }
                "getRemoteAccessDesktops" -> {
                    // Remote desktop and upload calls launch in the injected remoteScope instead
                    // of lifecycleScope, so their lifetime belongs to whoever supplied that scope
                    // and not to the host's lifecycle.
                    remoteScope.launch {
                        SyncCallback(stub, ResponseCallback(activity, 2))
                            .complete(activity.getRemoteAccessDesktops(payload))
                    }
                    ""
                }
                "getCachedRecordingResults" -> {
                    // Both recording-result methods share one helper, and the refresh flag is the
                    // only difference between them.
                    asyncRecordingResults(payload, stub, refresh = false); ""
                }
                "refreshRecordingResults" -> {
                    asyncRecordingResults(payload, stub, refresh = true); ""
                }
                "recordingAudio" -> {
                    activity.lifecycleScope.launch {
                        SyncCallback(stub, ResponseCallback(activity, 2))
                            .complete(activity.recordingAudio(payload))
                    }
                    ""
                }
                "desktopRequest" -> {
                    remoteScope.launch {
                        SyncCallback(stub, ResponseCallback(activity, 2))
                            .complete(activity.desktopRequest(payload))
                    }
                    ""
                }
                "desktopAudio" -> {
                    remoteScope.launch {
                        SyncCallback(stub, ResponseCallback(activity, 2))
                            .complete(activity.desktopAudioSource(payload))
                    }
                    ""
                }
                "closeRemoteDesktop" -> {
                    remoteScope.launch {
                        SyncCallback(stub, ResponseCallback(activity, 2))
                            .complete(activity.closeRemoteDesktop(payload))
                    }
                    ""
                }
                "onWebContentReady" -> syncReturn(cb, onWebContentReady())
                "openChatArtifact" -> {
                    activity.runOnUi { activity.openChatArtifact(payload) }
                    // The artifact is only queued for the UI thread, so this success reply is sent
                    // before the artifact actually opens.
                    syncReturn(cb, success(Unit))
                }
                "chatHubUploadAttachment" -> {
                    asyncChatHubUploadAttachment(payload, stub); ""
                }
                "chatHubDeleteSession" -> {
                    asyncChatHubDeleteSession(payload, stub); ""
                }
                "chatHubDeleteMessage" -> {
                    asyncChatHubDeleteMessage(payload, stub); ""
                }
                "chatHubUpdateSession" -> {
                    asyncChatHubUpdateSession(payload, stub); ""
                }
                "chatHubCancelRequest" -> {
                    asyncChatHubCancelRequest(payload, stub); ""
                }
                // Remote web view and desktop upload calls, dispatched by method name
                "openKnowledgeDetail", "setRemoteWebView",
                "beginDesktopUpload", "appendDesktopUpload", "finishDesktopUpload",
                "scrollRemoteWebViewToTop", "removeRemoteWebView",
                "cancelDesktopUpload" -> {
                    // These method names share one host handler, so methodName is forwarded to let
                    // that handler tell them apart.
                    remoteScope.launch {
                        SyncCallback(stub, ResponseCallback(activity, 2))
                            .complete(activity.handleRemoteViewCall(methodName, payload))
                    }
                    ""
                }
                "openUploadFollowupWorkspace", "retryUploadFollowup" -> {
                    remoteScope.launch {
                        SyncCallback(stub, ResponseCallback(activity, 2))
                            .complete(activity.handleUploadFollowup(methodName, payload))
                    }
                    ""
                }
                "viewOfficeOriginal", "listCachedOfficeOriginals" -> {
                    remoteScope.launch {
                        SyncCallback(stub, ResponseCallback(activity, 2))
                            .complete(activity.handleOfficeOriginal(methodName, payload))
                    }
                    ""
                }
                "uploadFollowupOriginal" -> {
                    remoteScope.launch {
                        SyncCallback(stub, ResponseCallback(activity, 2))
                            .complete(activity.uploadFollowupOriginal(payload))
                    }
                    ""
                }
                "getMobileUploadQueueSummary" -> {
                    activity.lifecycleScope.launch {
                        SyncCallback(stub, ResponseCallback(activity, 2))
                            .complete(activity.mobileUploadQueueSummary())
                    }
                    ""
                }
                "workspaceCardLayout" -> {
                    // The layout is null when the key is absent, which marks a read; any present
                    // value is treated as a request to set it.
                    val layout = if (payload.has("layout")) payload.getString("layout") else null
                    // Settings allows both reads and writes, while workspace allows only reads.
                    // For example, "workspace" with layout "rows" fails with 403, "settings" with
                    // "rows" continues, and "workspace" with no layout continues.
                    if (activity.currentPage() != "settings" &&
                        (activity.currentPage() != "workspace" || layout != null)
                    ) {
                        return syncReturn(cb, failed("Card layout is unavailable here", 403))
                    }
                    // Only "rows" and "compact" are accepted, so a value such as "grid" fails as
                    // invalid before anything is launched.
                    if (layout != null && layout != "rows" && layout != "compact") {
                        return syncReturn(cb, failed("Invalid card layout"))
                    }
                    activity.lifecycleScope.launch {
                        SyncCallback(stub, ResponseCallback(activity, 2))
                            .complete(activity.workspaceCardLayout(layout))
                    }
                    ""
                }
                "setModalPresentation" -> {
                    activity.runOnUi { activity.applyModalPresentation(payload) }
                    // The empty success object is returned at once, before the UI thread has
                    // applied the presentation.
                    syncReturn(cb, success(JSONObject()))
                }
                "chatHubLogLifecycle" -> {
                    // The payload is only validated here: a message from validateLifecycle becomes
                    // a failure, and otherwise an empty success object is returned with no further
                    // action.
                    NativeBridgeSupport.validateLifecycle(payload)?.let {
                        return syncReturn(cb, failed(it))
                    }
                    syncReturn(
                        cb,
                        success(JSONObject())
                    )
                }
                // Remote desktop
                "listRemoteDesktopDevices" -> {
                    asyncRemoteDesktopDevices(stub); ""
                }
                "connectRemoteDesktop" -> {
                    // deviceId is required, so a missing key throws and reaches the catch block as
                    // a 500 sent through the stub.
                    val deviceId = payload.getString("deviceId")
                    asyncConnectRemoteDesktop(deviceId, stub); ""
                }
                "openRemoteDesktop" -> {
                    val deviceId = payload.getString("deviceId")
                    asyncOpenRemoteDesktop(deviceId, stub); ""
                }
                "downloadDesktopFile" -> {
                    asyncDownloadDesktopFile(payload, stub); ""
                }
                "wechatForwardingSettings" -> {
                    val requestedDeviceId = payload.optString("deviceId")
                    // has() keeps an absent key as null and separate from a present empty string;
                    // optString alone would turn both into "".
                    val deviceId = if (payload.has("deviceId")) requestedDeviceId else null
                    activity.lifecycleScope.launch {
                        SyncCallback(stub, ResponseCallback(activity, 2))
                            .complete(activity.wechatForwardingSettings(deviceId))
                    }
                    ""
                }
                // Chat Hub
                "searchLibrary" -> {
                    // The library index is loaded asynchronously, and the reply is built inside
                    // the callback from a search of that index with the payload.
                    chatHubService.loadLibraryIndex { index ->
                        SyncCallback(stub, ResponseCallback(activity, 2))
                            .complete(index.search(payload))
                    }
                    ""
                }
                "readLibrary" -> {
                    chatHubService.readLibrary(payload) { response ->
                        SyncCallback(stub, ResponseCallback(activity, 2)).complete(response)
                    }
                    ""
                }
                "chatHubResolveArtifactSource" -> {
                    chatHubService.resolveArtifactSource(payload) { response ->
                        SyncCallback(stub, ResponseCallback(activity, 2)).complete(response)
                    }
                    ""
                }
                "chatHubGetCachedArtifactSource" -> syncReturn(cb, chatHubService.getCachedArtifactSource(payload))
                "getCachedLibrarySource" -> syncReturn(cb, chatHubService.getCachedLibrarySource(payload))
                "chatHubConnect" -> {
                    // Connecting takes only the stub, and the reply comes from the helper once the
                    // connection attempt finishes.
                    asyncChatHubConnect(stub); ""
                }
                "chatHubSendMessage" -> {
                    asyncChatHubSendMessage(payload, stub); ""
                }
                "chatHubResumeSession" -> {
                    chatHubService.resumeSession(payload) { response ->
                        SyncCallback(stub, ResponseCallback(activity, 2)).complete(response)
                    }
                    ""
                }
                "chatHubDisconnect" -> syncReturn(cb, chatHubDisconnect())
                "chatHubGetStatus" -> syncReturn(cb, chatHubGetStatus())
                "chatHubGetBufferedEvents" -> syncReturn(cb, chatHubGetBufferedEvents())
                "chatHubGetActiveModels" -> {
                    // The models, binding and devices lookups need no payload and reply through
                    // the stub when their helpers complete.
                    asyncChatHubGetActiveModels(stub); ""
                }
                "chatHubGetDesktopBinding" -> {
                    asyncChatHubGetDesktopBinding(stub); ""
                }
                "chatHubSetDesktopBinding" -> {
                    asyncChatHubSetDesktopBinding(payload, stub); ""
                }
                "chatHubGetMessages" -> {
                    asyncChatHubGetMessages(payload, stub); ""
                }
                "chatHubGetSessions" -> {
                    asyncChatHubGetSessions(payload, stub); ""
                }
                "chatHubGetSession" -> {
                    asyncChatHubGetSession(payload, stub); ""
                }
                "chatHubResolveCitationSource" -> {
                    asyncChatHubResolveCitationSource(payload, stub); ""
                }
                "chatHubGetAttachmentDownloadUrl" -> {
                    asyncChatHubGetAttachmentDownloadUrl(payload, stub); ""
                }
                "chatHubOpenAttachment" -> {
                    asyncOpenHubAttachment(payload, stub); ""
                }
                "chatHubGetDevices" -> {
                    asyncChatHubGetDevices(stub); ""
                }
                "showWorkspaceCardNotice" -> {
                    // Both page actions run on the UI thread and take the stub, so their replies
                    // come from the UI handlers.
                    activity.runOnUi { showWorkspaceCardNotice(stub, payload) }; ""
                }
                "openDesktopFilePage" -> {
                    activity.runOnUi { openDesktopFilePage(stub, payload) }; ""
                }
                else -> syncReturn(cb, failed("Unknown method: $methodName"))
            }
        } catch (e: Exception) {
            // The stub is whatever was parsed before the failure, so it is empty if argsJson could
            // not be parsed or had no "_dscbstub".
            val errorStub = stub
            val responder = ResponseCallback(activity, 1)
            // A null exception message falls back to "Internal error", and the failure always
            // carries code 500 whichever step threw.
            val errorResponse = failed(e.message ?: "Internal error", 500)
            // Without a callback stub the error goes back as the synchronous result
            return if (errorStub.isEmpty()) {
                // Wrapped in the same {"data": ...} shape as the capability probe, so a
                // synchronous caller reads errors the same way as results.
                JSONObject().put("data", errorResponse).toString()
            } else {
                // With a stub, the error is delivered through the callback and "" is returned, the
                // same pattern the deferred branches use.
                responder.invoke(errorStub, errorResponse, true)
                ""
            }
        }
    }

}
