/*
 * The main screen's meeting highlight capture (MainActivity.meetingHighlightsCapture). While a
 * meeting recording runs and a desktop that takes highlights is bound, the bottom bar's highlight
 * button (setHighlightsEnabled) takes a photo with PhotoCapture, which SaveMeetingHighlights keeps
 * with the recording's meeting (the request: the session id and the desktop) at its position in
 * the recording; results are the meeting's highlights, the count the bar shows. A page that shows
 * the meeting (bridge) gets its highlights as "meeting-highlights-state" and opens one through
 * MeetingHighlightCoroutine, which checks that the request and token are still current.
 */
package unnamed

import ai.brironex.MainActivity
import ai.brironex.R
import ai.brironex.recording.MeetingHighlightFileProvider
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import androidx.lifecycle.lifecycleScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/** A meeting photos go to: the recording session's id and the desktop of its highlights. */
data class HighlightRequest(val id: String, val meeting: DesktopKey)

/** An image converted before it is kept (a HEIC photo as JPEG): the converted file's uri and file. */
data class ConvertedImage(val uri: Uri, val file: File)

/** The page a meeting is shown on: emit hands it an event with its JSON detail. */
class WebEventBridge(private val webView: WebView) {
    fun emit(event: String, json: String) {
        webView.evaluateJavascript("window.dispatchEvent(new CustomEvent(${JSONObject.quote(event)},{detail:$json}))", null)
    }
}

class HighlightContext(
    val activity: MainActivity,
    val recorder: RecordingController,
    val meetingRepository: MeetingHighlights,
    val photoCapture: PhotoCapture,
    val dateFormatter: ImagePickerHelper,
    val fileInfoResolver: FileInfoResolver,
) {
    val context: Context get() = activity
    val repository: MeetingHighlights get() = meetingRepository
    /** The meeting that photos go to while highlights are enabled; null otherwise. */
    var request: HighlightRequest? = null
    val results = MutableStateFlow<List<HighlightItem>>(emptyList())
    /** Replaced by each run that opens a highlight, so an older run drops its result. */
    var currentToken: Any = Any()
    var bridge: WebEventBridge? = null
    private var job: Job? = null

    fun currentMeeting(): DesktopKey? = request?.meeting

    fun isCurrent(request: HighlightRequest): Boolean = this.request == request

    /** Whether the request's recording is still the meeting being recorded. */
    fun isStillValid(request: HighlightRequest): Boolean =
        recorder.isRecording() && recorder.currentSession()?.sessionId == request.id

    /**
     * Enabling opens the recording's meeting for the bound desktop and takes a photo for it; a
     * desktop that does not take highlights shows the upgrade notice, no meeting recording or no
     * desktop the plain one. Disabling closes the meeting for photos.
     */
    fun setHighlightsEnabled(enabled: Boolean, showAvailability: (Boolean) -> Unit) {
        job?.cancel()
        if (!enabled) return dismiss()
        val session = recorder.currentSession()
        val desktop = meetingRepository.current()
        if (session == null || recorder.mode != RecordingMode.MEETING || desktop == null) return showAvailability(false)
        job = activity.lifecycleScope.launch {
            val supported = runCatching {
                StringUtils2.supportsMeetingHighlights(meetingRepository.app.remoteAccess.gatewayClient()!!.invokeRemoteWeb(desktop.desktopId, "mainAPI.getMeetingHighlightsCapability"))
            }.getOrDefault(false)
            ensureActive()
            if (!supported) return@launch showAvailability(true)
            val meeting = HighlightRequest(session.sessionId, desktop)
            if (!withContext(Dispatchers.IO) { meetingRepository.startMeeting(meeting.id, desktop) }) return@launch showAvailability(false)
            request = meeting
            photoCapture.takePhoto { uri, file, _ ->
                val position = recorder.elapsedTracker.value
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    SaveMeetingHighlights(null, this@HighlightContext, meeting, listOf(uri), {}, file, position)
                }
                Unit
            }
        }
    }

    fun onHighlightsSaved(request: HighlightRequest, failedCount: Int) {
        if (failedCount > 0) ToastUtils.showTimedToast(activity, null, activity.getString(R.string.meeting_file_highlight_failed), 2500L)
        MeetingHighlights.notifyChanged(meetingRepository)
        if (isCurrent(request)) flush()
    }

    /** The highlight targetId of the request's meeting, or null; from a native request, none. */
    fun loadHighlight(request: HighlightRequest, fromNative: Boolean, targetId: String?): HighlightItem? {
        if (fromNative) return null
        return meetingRepository.store.readMeeting(request.id)?.takeIf { it.desktop == request.meeting }
            ?.items?.firstOrNull { it.id == targetId }
    }

    /** Reloads the meeting's highlights into results and hands them to the page. */
    fun refreshHighlights() {
        val meeting = request ?: return run { results.value = emptyList() }
        activity.lifecycleScope.launch {
            val items = withContext(Dispatchers.IO) { meetingRepository.store.readMeeting(meeting.id)?.items.orEmpty() }
            if (request != meeting) return@launch
            results.value = items
            bridge?.emit("meeting-highlights-state", JSONObject().put("items", JSONArray(items.map { it.toJson() })).toString())
        }
    }

    fun flush() = refreshHighlights()

    fun dismiss() {
        request = null
        results.value = emptyList()
    }

    fun release() {
        job?.cancel()
        bridge = null
        dismiss()
    }
}

/**
 * Opens file in another app as displayName (through MeetingHighlightFileProvider, with read access
 * when grant); false when no app opens its type.
 */
fun openExternally(activity: Activity, file: File, displayName: String, grant: Boolean, mimeType: () -> String): Boolean = try {
    val intent = Intent(Intent.ACTION_VIEW).setDataAndType(MeetingHighlightFileProvider.toContentUri(file, displayName), mimeType())
    if (grant) intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    activity.startActivity(intent)
    true
} catch (e: ActivityNotFoundException) {
    false
}
