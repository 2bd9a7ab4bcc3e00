/*
 * Exposes SystemClock.elapsedRealtime, milliseconds since boot, as a no-argument Long function.
 */
package ai.brironex.data.sync

import android.os.SystemClock

private object ElapsedRealtimeClock : () -> Long {
    override fun invoke(): Long = SystemClock.elapsedRealtime()
}
