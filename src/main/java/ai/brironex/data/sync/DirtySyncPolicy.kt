/*
 * Computes how long to debounce a sync after edits: wait for an idle gap, but never past a maximum
 * since the first edit.
 */
package ai.brironex.data.sync

internal object DirtySyncPolicy {
    const val DEFAULT_IDLE_DELAY_MS = 10_000L
    const val DEFAULT_MAX_WAIT_MS = 30_000L

    data class Decision(
        val firstDirtyAt: Long,
        val lastDirtyAt: Long,
        val delayMs: Long,
    ) {
        val shouldSyncNow: Boolean get() = delayMs == 0L
    }

    fun decide(
        now: Long,
        modifiedAt: Long,
        existingFirstDirtyAt: Long?,
        idleDelayMs: Long = DEFAULT_IDLE_DELAY_MS,
        maxWaitMs: Long = DEFAULT_MAX_WAIT_MS,
    ): Decision {
        // Negative clock values are treated as zero.
        val now = now.coerceAtLeast(0L)
        // A modification time that is not positive or lies in the future falls back to now.
        val lastDirtyAt = modifiedAt.takeIf { it > 0L && it <= now } ?: now
        val firstDirtyAt = (existingFirstDirtyAt ?: lastDirtyAt)
            .takeIf { it > 0L }
            ?.coerceAtMost(now)
            ?: lastDirtyAt

        val idleRemaining = idleDelayMs - (now - lastDirtyAt)
        val maxRemaining = maxWaitMs - (now - firstDirtyAt)
        return Decision(
            firstDirtyAt = firstDirtyAt,
            lastDirtyAt = lastDirtyAt,
            delayMs = minOf(idleRemaining, maxRemaining).coerceAtLeast(0L),
        )
    }
}
