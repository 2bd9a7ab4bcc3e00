/*
 * The desktop audio player's download (AudioPlayerState's "play"): the desktop's file is fetched
 * once into the player's cache folder, as a file named by the SHA-256 of its source, with its
 * progress in the player's state; then it is prepared and played, from the position asked for.
 * A newer play or a stop (a higher sequence) makes an older download's outcome count for nothing.
 */
package unnamed

import java.io.File
import java.security.MessageDigest
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

class CachedFileDownload(
    private val owner: AudioPlayerState,
    private val source: String,
    private val sequence: Long,
    @Suppress("UNUSED_PARAMETER") desktopId: String,
    private val path: String,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        val name = MessageDigest.getInstance("SHA-256").digest(source.toByteArray()).joinToString("") { "%02x".format(it) }
        val file = File(owner.cacheFile, name)
        try {
            if (!file.isFile) {
                owner.cacheFile.mkdirs()
                // The bridge's fetch names the download of the file at path (RemoteAccess.fetchAudio).
                @Suppress("UNCHECKED_CAST")
                val download = owner.listener.invoke(path) as suspend (File, FileProgress) -> Unit
                download(file) { received, total ->
                    if (owner.sequence == sequence) {
                        owner.received = received
                        owner.total = total
                    }
                }
            }
            val player = withContext(owner.dispatcher) { AudioDecoder.decode(file) }
            if (owner.sequence != sequence || owner.closed) {
                player.close()
                return Unit
            }
            owner.player = player
            owner.phase = "ready"
            owner.downloadJob = null
            if (owner.pendingPlay) {
                val offset = owner.pendingSeek
                owner.pendingSeek = null
                if (offset != null) player.playFrom(offset) else player.play()
            }
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Exception) {
            if (owner.sequence == sequence) {
                owner.phase = "error"
                owner.errorCode = (error as? ServiceException)?.code ?: "download_failed"
                owner.downloadJob = null
            }
        }
        return Unit
    }
}
