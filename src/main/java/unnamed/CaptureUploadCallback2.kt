/*
 * Answers two bridge callbacks identified by callbackRef. One resolves capturePath off the main
 * thread and returns it. The other loads the workspace's capture upload summary and replies with
 * success, or with an account-changed failure if the account moved on meanwhile.
 */
package unnamed

import ai.brironex.data.sync.CaptureUploadSummary
import ai.brironex.ui.editor.NativeBridge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CaptureUploadCallback2(
    private val bridge: NativeBridge,
    private val callbackRef: CallbackInfo,
    private var capturePath: String,
) {
    suspend fun resolveCapturePath() {
        // The lookup runs on Dispatchers.IO, and the callback is sent only after control returns
        // to the caller's context.
        val resolvedPath =
            withContext(Dispatchers.IO) {
                bridge.resolveCapturePath(capturePath)
            }
        bridge.callback(callbackRef.callbackId as String, resolvedPath)
    }

    suspend fun respondWithUploadSummary() {
        val workspaceIdAtStart = SecureStorage.getWorkspaceId()
        val summary = uploadSummary(workspaceIdAtStart)
        // The account may have changed while the summary was loading
        if (workspaceIdAtStart == SecureStorage.getWorkspaceId() && bridge.activity.isSignedIn()) {
            bridge.callback(callbackRef.callbackId as String, bridge.success(bridge.mobileUploadSummary(summary)))
        } else {
            bridge.callback(callbackRef.callbackId as String, bridge.failed("Account changed", 401))
        }
    }

    /**
     * Yields an empty summary when no workspace is stored, when the user is signed out, or when
     * the sync service returns null, so the caller always has a value to send.
     */
    private suspend fun uploadSummary(workspaceIdAtStart: String?): CaptureUploadSummary {
        if (workspaceIdAtStart == null) return CaptureUploadSummary()
        val currentWorkspaceId = workspaceIdAtStart.takeIf { bridge.activity.isSignedIn() } ?: return CaptureUploadSummary()
        return bridge.captureSyncService().captureUploadSummary(currentWorkspaceId)
            ?: CaptureUploadSummary()
    }
}
