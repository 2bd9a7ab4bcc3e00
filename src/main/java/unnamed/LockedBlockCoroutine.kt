/*
 * Runs a suspending block while holding a RelaySession, either through the session's exclusive
 * runner or by managing the session by hand.
 */
package unnamed

class LockedBlockCoroutine(
    private val variant: Int,
    private val block: suspend () -> Any?,
    private val session: RelaySession,
) {
    // Variant 0 hands the block to the session's exclusive runner;
    // any other variant wraps it in acquire/commit/release itself.
    suspend fun run(): Any? {
        when (variant) {
            0 -> return session.runExclusive(false) { block() }
            else -> {
                session.acquire()
                try {
                    val result = block()
                    // A throwing block skips commit, but finally still releases.
                    session.commit()
                    return result
                } finally {
                    session.release()
                }
            }
        }
    }
}
