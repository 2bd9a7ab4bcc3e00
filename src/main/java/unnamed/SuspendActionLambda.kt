/*
 * Runs one of two suspend jobs for an action owner, chosen by variant. Variant 0 forwards the
 * stored scope and input to the owner's suspend action. Any other variant collects the owner's
 * flow through a PresentationSource and suspends until collection ends.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class SuspendActionLambda(
    private val variant: Int,
    private val owner: ActionOwner,
    private var scope: ValueSink,
    private var input: Any?,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(coroutineScope: CoroutineScope): Any? {
        when (variant) {
            0 -> {
                val action = owner.suspendAction
                action.invoke(scope, input)
                return Unit
            }
            else -> {
                // Each run builds a fresh CallbackInfo, so no callback state carries over between
                // collections.
                val callbackInfo = CallbackInfo(0)
                val flow = owner.flow
                val source = PresentationSource(callbackInfo, coroutineScope, owner, scope)
                flow.collect(source)
                return Unit
            }
        }
    }
}
