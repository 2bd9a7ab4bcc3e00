/*
 * Runs sync work one note at a time, with the others waiting in first-in, first-out order. Callers
 * enqueue a note id, then call startNext to claim the head while nothing is active. They call
 * finish with that same id to free the slot. All state is guarded by one lock.
 */
package ai.brironex.data.sync

import java.util.ArrayDeque

class SyncTaskQueue {
    private val lock = Any()
    private val queue: ArrayDeque<String> = ArrayDeque()
    private var activeNoteId: String? = null

    fun enqueueIfAbsent(noteId: String): EnqueueResult = synchronized(lock) {
        // A note that is already active or queued is never added twice, but the result still
        // reports the current active id and queue size.
        val exists = activeNoteId == noteId || queue.contains(noteId)
        if (!exists) {
            queue.addLast(noteId)
        }
        EnqueueResult(
            added = !exists,
            activeNoteId = activeNoteId,
            queuedCount = queue.size,
        )
    }

    fun startNext(): String? = synchronized(lock) {
        // Returns null while a note is active, even if others wait, so finish must run before the
        // next note can start.
        if (activeNoteId != null) {
            return@synchronized null
        }
        val next = queue.pollFirst()
        if (next != null) {
            activeNoteId = next
        }
        next
    }

    fun finish(noteId: String): Boolean = synchronized(lock) {
        // An unknown or stale id leaves the active note untouched and returns false.
        if (activeNoteId != noteId) {
            return@synchronized false
        }
        activeNoteId = null
        true
    }

    fun activeNoteId(): String? = synchronized(lock) {
        activeNoteId
    }

    fun queuedCount(): Int = synchronized(lock) {
        queue.size
    }

    data class EnqueueResult(
        val added: Boolean,
        val activeNoteId: String?,
        val queuedCount: Int,
    )
}
