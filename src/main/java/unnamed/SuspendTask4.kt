/*
 * A suspend lambda class that R8 merged, one body per kind. Kind 19 is VideoPlayerView's update
 * loop: it refreshes the play button, progress and time label every 500 ms (the viewer's progress
 * interval) until the view's scope or release cancels it. Its other kinds (3, the recording tick;
 * 16, the relay reconnect) stand with the recording and relay parts.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class SuspendTask4(
    @JvmField val target: Any?,
    continuation: Continuation<*>?,
    @JvmField val kind: Int,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        when (kind) {
            19 -> {
                val view = target as VideoPlayerView
                while (true) {
                    view.updatePlayButton()
                    delay(500L)
                }
            }
        }
        return Unit
    }
}
