/*
 * Prepares a local audio file for VideoPlayerView's audio preview (the view without a VideoView).
 * decode runs MediaPlayer's blocking prepare on the IO dispatcher and closes the player
 * (CloseOnCompletion) when its caller was cancelled meanwhile; preview is the body of
 * ContinuationTask kind 10 (a merged class that stays out), which binds the prepared player to the
 * view or, when the file cannot be played, shows the view's error.
 */
package unnamed

import android.media.MediaPlayer
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

object AudioDecoder {
    suspend fun decode(file: File): PlaybackSession =
        withContext(Dispatchers.IO) {
            val player = MediaPlayerAdapter(MediaPlayer().apply { setDataSource(file.path); prepare() })
            // Handed on only to a caller still waiting; a cancelled one gets the player closed.
            suspendCancellableCoroutine { it.resume(player) { cause -> CloseOnCompletion(player, 0).invoke(cause) } }
        }

    @JvmStatic
    suspend fun preview(preview: VideoPlayerView, file: File) {
        try {
            val decoded = decode(file)
            VideoPlayerView.bindPlayer(preview, decoded)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.tree.w(e, "Local audio preview failed")
            // On a decode or preview failure the preview shows its error state, and
            // cancellation is rethrown.
            preview.showLoadError()
        }
    }
}
