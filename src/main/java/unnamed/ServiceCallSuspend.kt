/*
 * Runs one of three suspend blocks of RemoteAccess over argument, picked by kind. Kinds 1
 * and 2 switch to the store's dispatcher to run an IndexedTask or an IndexedCall, while kinds 0
 * and 3 start work through launchAsync and join it. Each block suspends at most once and then
 * returns Unit.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope

/** Suspend blocks of [RemoteAccess]; [kind] picks the block run with [argument]. */
class ServiceCallSuspend(
    @JvmField val owner: RemoteAccess,
    @JvmField val argument: Any?,
    continuation: Continuation<*>?,
    @JvmField val kind: Int
) : SuspendBlock(2, continuation), Function2<Any?, Any?, Any?> {

    /**
     * 0 before the single suspending call, 1 after it; any other value fails.
     */
    @JvmField
    var label = 0

    /**
     * Ignores value and copies owner, argument and kind into a fresh block.
     */
    override fun create(value: Any?, continuation: Continuation<*>?): Continuation<*> {
        return when (kind) {
            0 -> ServiceCallSuspend(owner, argument, continuation, 0)
            1 -> ServiceCallSuspend(owner, argument, continuation, 1)
            2 -> ServiceCallSuspend(owner, argument, continuation, 2)
            else -> ServiceCallSuspend(owner, argument, continuation, 3)
        }
    }

    /**
     * The CoroutineScope is only cast to check its type; the block never reads it.
     */
    override fun invoke(value: Any?, completion: Any?): Any? {
        val scope = value as CoroutineScope
        val continuation = completion as Continuation<*>
        return (create(scope, continuation) as ServiceCallSuspend).invokeSuspend(Unit)
    }

    override fun invokeSuspend(result: Any?): Any? {
        when (label) {
            0 -> ResultChecks.throwOnFailure(result)
            1 -> {
                ResultChecks.throwOnFailure(result)
                return Unit
            }
            else -> error("call to 'resume' before 'invoke' with coroutine")
        }
        val outcome: Any?
        when (kind) {
            1 -> {
                val store = owner.store
                // label is set before each call so that a resume after suspension lands in state 1
                // and returns Unit.
                label = 1
                outcome = CoroutineLauncher.withContext(store.dispatcher, IndexedTask(store, argument, null, 11), this)
            }
            2 -> {
                val store = owner.store
                label = 1
                outcome = CoroutineLauncher.withContext(store.dispatcher, IndexedCall(store, argument, null, 23, false), this)
            }
            else -> {
                val launched = owner.launchAsync(argument)
                label = 1
                outcome = launched.join(this)
            }
        }
        // A result delivered without suspending ends the block at once with Unit, whatever the
        // call returned.
        return if (outcome === COROUTINE_SUSPENDED) COROUTINE_SUSPENDED else Unit
    }
}
