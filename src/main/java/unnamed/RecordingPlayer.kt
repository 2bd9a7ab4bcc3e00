/*
 * Drives playback of one audio note through a single MediaPlayer and answers every action with a
 * JSON snapshot of the player state. handleAction is a resumable suspend function. It looks the
 * note up by the recording id in the host's launch intent, then toggles or restarts playback,
 * seeks, or hands file work for info, save or share to RecordingExportTask on the IO dispatcher. The
 * player fields are shared between handleAction, the prepared, completion and error listeners, and
 * release. playbackState reads nothing from the player while preparing is true.
 */
package unnamed

import ai.brironex.data.model.NoteItem

import android.content.ClipData
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import java.io.FileInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import java.io.File

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope

import org.json.JSONObject

/** Plays, seeks, describes, shares and saves the recording opened by the host. */
class RecordingPlayer(@JvmField val host: NoteEditorHost) {

    /**
     * Null until the first toggle or playFrom; only one is kept at a time, and release resets it
     * to null.
     */
    @JvmField
    var player: MediaPlayer? = null

    /**
     * Start offset in milliseconds for playFrom, never negative; an already-prepared player seeks
     * to it, clamped to the duration.
     */
    @JvmField
    var startPosition = 0L

    /**
     * True from prepareAsync until preparation ends; while set, seek and toggle leave the player
     * alone and playbackState reports zero position and duration.
     */
    @JvmField
    var preparing = false

    /**
     * Cleared on each toggle or playFrom and reported under the error key of playbackState.
     */
    @JvmField
    var hasError = false

    /**
     * Once true, every fresh handleAction call fails its first check.
     */
    @JvmField
    var disposed = false

    /**
     * Exported copy awaiting the save launcher; it must be null before another save or share
     * starts.
     */
    @JvmField
    var pendingExport: File? = null

    @JvmField
    val saveLauncher: ActivityResultLauncher<String>

    /**
     * Registered during construction, since activity-result launchers must be registered before
     * their owner is started.
     */
    init {
        val contract = ActivityResultContracts.CreateDocument("audio/mp4")
        // DispatchingCallback kind 16: the exported copy is read and cleared together, so only the
        // first result for it is acted on; the copy goes to the chosen document on IO (the copy of
        // MultiTaskSuspendLambda kind 5) and is then removed.
        val callback = ActivityResultCallback<Uri?> { uri ->
            val file = pendingExport
            pendingExport = null
            if (file != null) {
                host.activity.lifecycleScope.launch(Dispatchers.IO) {
                    try {
                        // Opens the destination in "wt" mode, which writes and truncates existing content.
                        if (uri != null) host.activity.contentResolver.openOutputStream(uri, "wt")?.use { output ->
                            FileInputStream(file).use { input -> input.copyTo(output) }
                        }
                    } finally {
                        file.delete()
                        file.parentFile?.delete()
                    }
                }
            }
        }
        saveLauncher = host.resultCaller.registerForActivityResult(contract, callback)
    }

    /** The bridge's recordingAudio call: [handleAction] as a suspend call answering the state JSON. */
    suspend fun perform(action: String, position: Long): JSONObject =
        suspendCoroutineUninterceptedOrReturn<Any?> { handleAction(action, position, it) } as JSONObject

    /**
     * Runs [action] ("state", "toggle", "playFrom", "seek", "info", "save" or "share") on the
     * recording named by the host's intent; [position] is used by "playFrom" and "seek".
     */
    fun handleAction(action: String?, position: Long, continuation: Continuation<Any?>): Any? {
        var currentAction = action
        var currentPosition = position
        val frame: NoteSyncContinuation
        // A frame whose label has the high bit set is this method resuming itself, so the bit is
        // cleared and the saved frame reused; otherwise a new frame wraps the caller's
        // continuation.
        if (continuation is NoteSyncContinuation && (continuation.label and Int.MIN_VALUE) != 0) {
            continuation.label -= Int.MIN_VALUE
            frame = continuation
        } else {
            frame = NoteSyncContinuation(this, continuation)
        }
        var result = frame.result
        when (frame.label) {
            0 -> {
                ResultChecks.throwOnFailure(result)
                check(!disposed)
                // The state action needs no recording, so it answers before the intent lookup and
                // the repository call.
                if (action == "state") {
                    return playbackState()
                }
                val recordingId = host.intent.getStringExtra("extra_recording")
                    ?: error("No active recording")
                val repository = host.workspaceState.noteRepository()
                // action and position are saved in the frame because the locals do not survive the
                // suspension in findNote; state 1 restores them.
                frame.action = action
                frame.position = position
                frame.label = 1
                result = (suspend { repository.findNote(recordingId) }).startCoroutineUninterceptedOrReturn(frame)
                if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            }
            1 -> {
                currentPosition = frame.position
                currentAction = frame.action
                ResultChecks.throwOnFailure(result)
            }
            2 -> {
                val item = frame.item
                ResultChecks.throwOnFailure(result)
                // State 2 resumes after the info task and needs the saved item; the result is the
                // task's JSONObject.
                return attachPlayback(item, result as JSONObject)
            }
            3 -> {
                currentAction = frame.action
                ResultChecks.throwOnFailure(result)
                return deliverExport(currentAction, result as File)
            }
            else -> error("call to 'resume' before 'invoke' with coroutine")
        }
        // A missing or non-audio note fails here for every action except state.
        val item = result as NoteItem? ?: error("Recording unavailable")
        require(item.isAnyAudio)
        val file = File(item.localPath)
        // toggle and playFrom fall through to the playback code after this when; every other
        // branch returns or throws.
        when (currentAction) {
            "toggle", "playFrom" -> {
            }
            "info" -> {
                val task = RecordingExportTask(this, item, file, null)
                // action is cleared and item kept because state 2 only needs the item to attach
                // the playback state.
                frame.action = null
                frame.item = item
                frame.position = currentPosition
                frame.label = 2
                result = CoroutineLauncher.withContext(Dispatchers.IO, task as suspend CoroutineScope.() -> Any?, frame)
                if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                return attachPlayback(item, result as JSONObject)
            }
            "save", "share" -> {
                // Only one export may be pending at a time, so starting another while a saved copy
                // awaits its result fails this check.
                check(pendingExport == null)
                val task = RecordingExportTask(file, this, item, null)
                frame.action = currentAction
                frame.item = null
                frame.position = currentPosition
                frame.label = 3
                result = CoroutineLauncher.withContext(Dispatchers.IO, task as suspend CoroutineScope.() -> Any?, frame)
                if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                return deliverExport(currentAction, result as File)
            }
            "seek" -> {
                if (!preparing) {
                    val current = player
                    if (current != null) {
                        // Example: a request for 90000 on a 60000 ms recording seeks to 60000, and
                        // -5 seeks to 0; with no player or during preparation, seek only returns
                        // the state.
                        current.seekTo(currentPosition.coerceIn(0L, current.duration.toLong()).toInt())
                    }
                }
                return playbackState()
            }
            else -> error("Unknown recording action")
        }
        // Only playback requires the file to exist and be non-empty; info, save and share skip
        // this check.
        check(file.isFile && file.length() > 0L)
        if (currentAction == "playFrom") {
            startPosition = if (currentPosition < 0L) 0L else currentPosition
        }
        hasError = false
        val current = player
        // With no player yet, AudioPlayback.stop is called, a new player is prepared
        // asynchronously and the listeners take over once preparation ends; a setup failure
        // releases the half-built player before rethrowing.
        if (current == null) {
            AudioPlaybackManager.release()
            preparing = true
            val created = MediaPlayer()
            player = created
            try {
                created.setDataSource(file.path)
                created.setOnPreparedListener { prepared ->
                    // Preparation ended: playback starts at the requested offset.
                    if (player === prepared) {
                        preparing = false
                        prepared.seekTo(startPosition.coerceIn(0L, prepared.duration.toLong()).toInt())
                        prepared.start()
                    }
                }
                created.setOnCompletionListener(MediaCompletionListener(1))
                created.setOnErrorListener { failedPlayer, _, _ ->
                    // MediaErrorListener kind 1: errors from a player that is no longer the
                    // current one are ignored.
                    if (player === failedPlayer) {
                        release()
                        hasError = true
                    }
                    true
                }
                created.prepareAsync()
            } catch (e: Exception) {
                release()
                throw e
            }
        } else if (!preparing) {
            if (currentAction == "playFrom") {
                current.seekTo(startPosition.coerceIn(0L, current.duration.toLong()).toInt())
                current.start()
            } else if (current.isPlaying) {
                current.pause()
            } else {
                current.start()
            }
        }
        return playbackState()
    }

    /**
     * Adds the recording mode key, or an empty string when there is none, and the current playback
     * state to the file info.
     */
    private fun attachPlayback(item: NoteItem, info: JSONObject): JSONObject {
        val mode = item.recordingMode?.name
        info.put("recordingMode", mode ?: "")
        info.put("playback", playbackState())
        return info
    }

    /** Shares the exported copy through a chooser or hands it to the save launcher. */
    private fun deliverExport(action: String?, file: File): JSONObject {
        if (action == "share") {
            val uri = FileProvider.getUriForFile(host, host.packageName + ".fileprovider", file)
            val intent = Intent("android.intent.action.SEND")
            intent.type = "audio/mp4"
            intent.putExtra("android.intent.extra.STREAM", uri)
            intent.clipData = ClipData.newRawUri("Recording", uri)
            // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, so the app that receives the content URI
            // from the package's file provider may read it; the clip data carries the same URI.
            intent.addFlags(1)
            try {
                host.startActivity(Intent.createChooser(intent, null))
            } catch (e: Exception) {
                // If no chooser can be started, the copy and its parent folder are removed;
                // deleting the folder only succeeds once it is empty.
                file.delete()
                file.parentFile?.delete()
                throw e
            }
            return playbackState()
        }
        // Set before launch so the copy is remembered while the save launcher runs; if launching
        // throws, it is reset and the copy removed.
        pendingExport = file
        try {
            saveLauncher.launch(file.name)
        } catch (e: Exception) {
            pendingExport = null
            file.delete()
            file.parentFile?.delete()
            throw e
        }
        return playbackState()
    }

    /**
     * Resets the playback fields and frees the player; handleAction calls it when player setup
     * throws.
     */
    fun release() {
        preparing = false
        startPosition = 0L
        player?.release()
        player = null
    }

    fun playbackState(): JSONObject {
        var current = player
        // A preparing player is treated as absent, so no position or duration is read from it
        // before it is ready.
        if (current == null || preparing) {
            current = null
        }
        val playing = current != null && current.isPlaying
        return JSONObject().put("playing", playing).put("preparing", preparing)
            .put("position", current?.currentPosition ?: 0)
            .put("duration", current?.duration ?: 0).put("error", hasError)
    }
}
