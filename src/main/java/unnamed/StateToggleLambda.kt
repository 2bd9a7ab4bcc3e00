/*
 * Switches a device link manager's ready state, chosen by variant. Variant 0 marks it not ready
 * and resubscribes any current session. Any other variant prepares the manager, marks it ready and
 * launches a connection reset on the session's dispatcher; with no session, only the flag changes.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class StateToggleLambda(
    private val variant: Int,
    private val owner: DeviceLinkManager,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(coroutineScope: CoroutineScope): Any? {
        when (variant) {
            0 -> {
                owner.ready = false
                val session = owner.session
                if (session != null) {
                    session.resubscribe()
                }
                return Unit
            }
            else -> {
                // prepare runs before ready becomes true, so the flag is not set until prepare
                // returns.
                owner.prepare()
                owner.ready = true
                val session = owner.session
                if (session != null) {
                    CoroutineLauncher.runIn(session.dispatcher, ConnectionResetCoroutine(session, null, 1))
                }
                return Unit
            }
        }
    }
}
