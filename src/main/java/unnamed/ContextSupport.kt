/*
 * Joins coroutine context elements (a job and a dispatcher) into one context.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

object ContextSupport {
    @JvmStatic
    fun combine(first: CoroutineContext, second: CoroutineContext): CoroutineContext = first + second
}
