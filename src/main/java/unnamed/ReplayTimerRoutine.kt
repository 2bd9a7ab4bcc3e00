/*
 * Drives a shared flow from the subscriber count, acting as a start-while-subscribed policy with a
 * five-second stop delay.
 */
package unnamed

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingCommand

/**
 * Starts sharing while subscribers exist; otherwise stops after 5 seconds and
 * resets the replay cache once the (unlimited) expiration has passed.
 */
private suspend fun FlowCollector<SharingCommand>.runReplayTimer(count: Int) {
    if (count > 0) {
        emit(SharingCommand.START)
    } else {
        delay(5000)
        emit(SharingCommand.STOP)
        // This wait effectively never ends, so the replay cache is kept.
        delay(Long.MAX_VALUE)
        emit(SharingCommand.STOP_AND_RESET_REPLAY_CACHE)
    }
}
