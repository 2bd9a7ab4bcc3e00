/*
 * Holds two coroutine bodies for the main activity's meeting features. runHighlight loads a
 * highlight item off the main thread. It then refreshes the highlight list for native requests,
 * opens the file in the in-app preview, or hands it to an external app, and reports missing,
 * unsupported or failed to the web bridge. After each suspension it checks that the request is
 * still current and that the host token is unchanged, so a newer request silently replaces this
 * one. runForActivity keeps recording summaries in step with the selected meeting and holds remote
 * access while it collects, unless the workspace is local-only.
 */
package unnamed

import ai.brironex.MainActivity
import ai.brironex.R
import ai.brironex.BrironexApp
import ai.brironex.ui.viewer.DesktopFilePreviewActivity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.withContext
import org.json.JSONObject
import timber.log.Timber

class MeetingHighlightCoroutine(private val host: HighlightContext, private val request: HighlightRequest, private val token: Any, private val fromNative: Boolean, private val targetId: String?) {
    suspend fun runHighlight() {
        try {
            val item = withContext(Dispatchers.IO) {
                host.loadHighlight(request, fromNative, targetId)
            }
            // Compares token by identity, so the result is dropped if another run replaced the
            // host's token while the item was loading.
            if (!host.isCurrent(request) || host.currentToken !== token) return

            if (fromNative) {
                host.refreshHighlights()
                return
            }

            if (item == null) {
                host.bridge?.emit("meeting-highlight-error", JSONObject.quote("missing"))
                return
            }

            val previewFile = host.repository.store.getHighlightFile(request.id, item)
            // The existence check is disk I/O and runs on Dispatchers.IO; a missing file is
            // reported the same way as a missing item.
            if (!withContext(Dispatchers.IO) { previewFile.exists() }) {
                host.bridge?.emit("meeting-highlight-error", JSONObject.quote("missing"))
                return
            }
            // Checked again because the exists() call suspended, and the request may have been
            // replaced in the meantime.
            if (!host.isCurrent(request) || host.currentToken !== token) return

            val mimeType = item.mimeType
            if (DesktopFilePreviewActivity.isSupported(mimeType, false)) {
                DesktopFilePreviewActivity.start(host.activity, previewFile, mimeType)
                return
            }

            // Reached only for MIME types the in-app preview does not support; a false result from
            // openExternally is reported as unsupported.
            if (!openExternally(host.activity, previewFile, item.displayName, true) { mimeType }) {
                host.bridge?.emit("meeting-highlight-error", JSONObject.quote("unsupported"))
            }
        } catch (e: CancellationException) {
            throw e
        } catch (throwable: Exception) {
            Timber.w(throwable, "Unable to update meeting highlight")
            // Errors from stale requests are logged but not shown, so the user sees only errors
            // for the current highlight.
            if (!host.isCurrent(request) || host.currentToken !== token) return

            when {
                fromNative -> ToastUtils.showTimedToast(host.activity, null, host.activity.getString(R.string.meeting_file_highlight_failed), 2500L)
                else -> host.bridge?.emit("meeting-highlight-error", JSONObject.quote("failed"))
            }
        }
    }

    /**
     * A null meeting id clears all state; a disabled selection returns and leaves the current
     * summaries as they are.
     */
    suspend fun runForActivity(activity: MainActivity, selection: Pair<String?, Boolean>) {
        val (meetingId, enabled) = selection
        if (meetingId == null) {
            activity.desktopMeetings.clear()
            activity.recordingSummaries.value = ConnectionKey(null, emptyList())
            return
        }
        if (!enabled) return

        if (activity.recordingSummaries.value.meetingId != meetingId) {
            activity.recordingSummaries.value = ConnectionKey(meetingId, emptyList())
        }

        val remoteAccess = (activity.application as BrironexApp).remoteAccess
        val owner = Any()
        // 非本地模式下，在收集期间持有远程访问，结束时释放
        val localOnly = activity.workspace.settings.state.isLocalOnly
        if (!localOnly) {
            // join waits for remote access to be granted before any summaries are loaded.
            remoteAccess.acquire(owner, meetingId) { }.join()
        }
        try {
            val currentWorkspace = activity.workspace.current.value
            val summarySource = RecordingSummarySource(
                { currentWorkspace.loadRecordingSummaries(meetingId) },
                { activity.clearRecordingSummaryError() },
                { currentWorkspace.openRecordingSummaries(meetingId, activity) },
            )
            // collectLatest cancels a refresh still in progress when a new distinct connection
            // state arrives, so only the newest state's refresh runs to completion.
            activity.viewModel.connectionState
                .filterNotNull()
                .distinctUntilChanged()
                .collectLatest { summarySource.refresh(activity, meetingId) }
        } finally {
            if (!localOnly) {
                // NonCancellable lets the release finish even when the enclosing coroutine is
                // being cancelled, as it is when collectLatest is interrupted.
                withContext(NonCancellable) { remoteAccess.release(owner) }
            }
        }
    }

}
