/*
 * Routes web-layer bridge actions for upload follow-ups, remote desktop web views and cached
 * office originals. Each handler answers through callback with the request's callbackId. Errors
 * inside a handler become a failure payload rather than propagating, except coroutine
 * cancellation, which two handlers rethrow.
 */
package unnamed

import ai.brironex.MainActivity
import ai.brironex.ui.editor.NativeBridge
import ai.brironex.ui.editor.NoteEditorActivity
import java.util.concurrent.CancellationException
import org.json.JSONObject

suspend fun NativeBridge.handleUploadFollowupAction(
    action: String,
    params: JSONObject,
    callbackId: String,
) {
    var succeeded = false
    try {
        // Any action other than opening the workspace is treated as a retry, so only these two
        // actions should be routed here.
        if (action == "openUploadFollowupWorkspace") {
            val activity = activity.activity as? MainActivity
            // If the host is not a MainActivity, succeeded stays false and the caller receives the
            // 409 failure.
            if (activity != null) {
                // getString throws when the key is absent; that exception is logged below and also
                // ends in the 409 failure.
                val desktopId = params.getString("desktop_id")
                val key = params.getString("key")
                succeeded = activity.openUploadFollowupWorkspace(this.activity, desktopId, key)
            }
        } else {
            val activity = activity.activity as? MainActivity
            if (activity != null) {
                val captureId = params.getString("capture_id")
                succeeded = activity.retryUploadFollowup(this.activity, captureId)
            }
        }
    } catch (exception: CancellationException) {
        // Rethrown so cancellation is not logged as a failure; in that case no callback is sent.
        throw exception
    } catch (exception: Exception) {
        Logger.w(exception, "Upload follow-up action failed")
    }
    callback(
        callbackId,
        if (succeeded) {
            success(JSONObject())
        } else {
            failed("Upload follow-up action unavailable", 409)
        },
    )
}

suspend fun NativeBridge.handleRemoteDesktopAction(
    action: String,
    params: JSONObject,
    callbackId: String,
) {
    try {
        // Both checks throw IllegalStateException, which the catch turns into
        // remoteDesktopFailure, so no action runs unless the remote account matches the stored
        // workspace id and the workspace is active.
        check(remoteAccount == SecureStorage.getWorkspaceId())
        check(activity.isWorkspaceActive())
        // The listed actions answer with an empty object; any other action falls through to
        // uploads.handleUploadRequest, whose result becomes the success payload.
        val data =
            when (action) {
                "openKnowledgeDetail" -> {
                    NoteEditorActivity.openKnowledgeDetail(activity, params)
                    JSONObject()
                }

                "setRemoteWebView" -> {
                    embedded.openPage(params, false)
                    JSONObject()
                }

                "scrollRemoteWebViewToTop" -> {
                    val key = params.getString("key")
                    embedded.scrollToTop(key)
                    JSONObject()
                }

                "removeRemoteWebView" -> {
                    val key = params.getString("key")
                    embedded.releaseEntry(key)
                    JSONObject()
                }

                else -> uploads.handleUploadRequest(action, params)
            }
        callback(callbackId, success(data))
    } catch (exception: Exception) {
        callback(callbackId, remoteDesktopFailure(exception))
    }
}

suspend fun NativeBridge.handleOfficeOriginalAction(
    action: String,
    params: JSONObject,
    callbackId: String,
) {
    val response =
        try {
            if (action == "listCachedOfficeOriginals") {
                listOfficeOriginals(params)
            } else {
                viewOfficeOriginal(params)
            }
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            // Logs only the ServiceException detail or the exception's class name, never its
            // message.
            Logger.w(
                "Office original unavailable: %s",
                (exception as? ServiceException)?.detail ?: exception.javaClass.simpleName,
            )
            failed("office_original_unavailable")
        }
    // Sent outside the try, so success and failure both reach the caller once.
    callback(callbackId, response)
}
