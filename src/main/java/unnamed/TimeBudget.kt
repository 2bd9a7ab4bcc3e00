/*
 * A time budget for long recording work (export, transcode, validation), counted from its
 * creation: TimeBudget(2) allows two minutes. remainingLength is what is left, in milliseconds,
 * never below zero.
 */
package unnamed

import android.os.SystemClock

class TimeBudget(minutes: Int) {
    private val deadline = SystemClock.elapsedRealtime() + minutes * 60_000L

    fun remainingLength(): Long = (deadline - SystemClock.elapsedRealtime()).coerceAtLeast(0L)
}
