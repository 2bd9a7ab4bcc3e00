/*
 * Waits that hand-written coroutine state machines start with their own continuation: each returns
 * COROUTINE_SUSPENDED while it waits and resumes that continuation when the wait ends. They hand
 * on to kotlinx's delay, awaitCancellation and awaitClose.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay

object CoroutineWaits {
    @JvmStatic
    fun sleep(millis: Long, continuation: Continuation<Unit>): Any? =
        suspend { delay(millis) }.startCoroutineUninterceptedOrReturn(continuation)

    /** Waits until the coroutine is cancelled. */
    @JvmStatic
    fun suspendForever(continuation: Continuation<Nothing>): Any? =
        suspend { awaitCancellation() }.startCoroutineUninterceptedOrReturn(continuation)

    /** Waits until the producer's channel is closed or cancelled, then runs onClose. */
    @JvmStatic
    fun awaitClose(scope: ProducerScope<*>, onClose: () -> Any?, continuation: Continuation<Unit>): Any? =
        suspend { scope.awaitClose { onClose() } }.startCoroutineUninterceptedOrReturn(continuation)
}
