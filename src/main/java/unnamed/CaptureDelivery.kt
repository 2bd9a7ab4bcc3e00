/*
 * What makes the note sync look again at capture deliveries (uploads aimed at a desktop): the
 * capture target now in use, and a signal sent whenever a delivery may have changed.
 */
package unnamed

import ai.brironex.data.sync.CaptureUploadTarget
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

object CaptureDeliveryState {
    /** The target new captures are uploaded to; null while none is chosen. */
    @JvmField
    val current = MutableStateFlow<CaptureUploadTarget?>(null)
}

object CaptureDeliverySignals {
    @JvmField
    val events = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
}
