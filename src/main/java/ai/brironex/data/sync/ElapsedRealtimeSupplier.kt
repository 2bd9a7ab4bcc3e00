/*
 * Supplies milliseconds since boot, counting deep sleep, from SystemClock.elapsedRealtime as a
 * plain function.
 */
package ai.brironex.data.sync

import android.os.SystemClock

internal object ElapsedRealtimeSupplier : () -> Long {
    override fun invoke(): Long = SystemClock.elapsedRealtime()
}
