/*
 * Per-session locks for recording sessions, so that recording, recovery and the WAV optimisation
 * never work on one session at once. acquire gives a handle, or null while another owner holds the
 * session; closing the handle frees the session. owners tells who holds each session.
 */
package unnamed

import java.io.Closeable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

class SessionLockManager {
    val owners = ConcurrentHashMap<String, String>()

    fun acquire(sessionId: String, owner: String): Closeable? {
        if (owners.putIfAbsent(sessionId, owner) != null) return null
        val closed = AtomicBoolean(false)
        // A second close does nothing, so it cannot free a later owner's hold.
        return Closeable { if (closed.compareAndSet(false, true)) owners.remove(sessionId, owner) }
    }
}
