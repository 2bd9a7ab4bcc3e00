/*
 * The one player that the note list's audio rows share: the note it plays (currentNoteId), its
 * MediaPlayer, and the playback state (playing, position, length) that the rows show. While a note
 * plays, progressJob reports the position every 100 ms.
 */
package unnamed

import android.media.MediaPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

data class PlaybackProgress(
    @JvmField val isPlaying: Boolean = false,
    @JvmField val positionMs: Long = 0L,
    @JvmField val durationMs: Long = 0L,
)

object AudioPlaybackManager {
    @JvmField var player: MediaPlayer? = null
    @JvmField var currentNoteId: String? = null
    @JvmField var progressJob: Job? = null
    @JvmField val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    @JvmField val playbackFlow = MutableStateFlow(PlaybackProgress())

    /**
     * Sets whether the player plays and where it stands. The mask names what stays as it was, in
     * the order of the state's fields after the note: 2 keeps playing, 4 the position, 8 the length.
     */
    @JvmStatic
    fun setProgressState(isPlaying: Boolean, positionMs: Long, mask: Int) {
        val state = playbackFlow.value
        playbackFlow.value = state.copy(
            isPlaying = if (mask and 2 != 0) state.isPlaying else isPlaying,
            positionMs = if (mask and 4 != 0) state.positionMs else positionMs,
        )
    }

    /** The player is ready: the note plays from the start and its position is reported. */
    @JvmStatic
    fun onPrepared(noteId: String, prepared: MediaPlayer) {
        currentNoteId = noteId
        prepared.start()
        playbackFlow.value = PlaybackProgress(true, 0L, prepared.duration.toLong())
        startProgressUpdates()
    }

    @JvmStatic
    fun startProgressUpdates(): Job {
        progressJob?.cancel()
        return scope.launch {
            while (isActive) {
                player?.takeIf { it.isPlaying }?.let { setProgressState(false, it.currentPosition.toLong(), 11) }
                delay(100L)
            }
        }.also { progressJob = it }
    }

    @JvmStatic
    fun pause() {
        player?.pause()
        progressJob?.cancel()
        progressJob = null
        setProgressState(false, 0L, 13)
    }

    /** Stops and lets go of the player; no note plays afterwards. */
    @JvmStatic
    fun release() {
        progressJob?.cancel()
        progressJob = null
        player?.let {
            runCatching { it.stop() }
            it.release()
        }
        player = null
        currentNoteId = null
        playbackFlow.value = PlaybackProgress()
    }
}
